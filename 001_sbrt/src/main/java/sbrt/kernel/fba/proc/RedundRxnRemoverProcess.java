package sbrt.kernel.fba.proc;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.comp.RedundRxnRemover;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.Util;

/**
 * Adds the fluxome without its equivalent (proportional) reactions, one of each group kept.
 */
public final class RedundRxnRemoverProcess implements KernelProcess<Fluxome>
{
	private final MixedFluxome fluxome;

	public RedundRxnRemoverProcess(MixedFluxome fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;
	}

	public void run(ResultsManager<Fluxome> resultsManager)
	{
		resultsManager.addData(RedundRxnRemover.remove(fluxome));
	}
}
