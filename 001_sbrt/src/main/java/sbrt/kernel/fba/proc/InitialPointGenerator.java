/*
 * Calls the InitialPointComputer once per run and stores its Results. The fluxome comes from the
 * computer, and this process has no progress monitor.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.InitialPointComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.Util;

public final class InitialPointGenerator<F extends Fluxome>
extends FbaProcess<F, InitialPointComputer<F>.Results> 
{
	private final InitialPointComputer<F> computer;

	public InitialPointGenerator(InitialPointComputer<F> computer)
	{
		Util.nullCheck(computer);
		this.computer = computer;
	}

	@Override
	public F getFluxome() 
	{
		return computer.getFluxome();
	}

	public void run(ResultsManager<InitialPointComputer<F>.Results> resultsManager) 
	{
		var results = computer.run();

		resultsManager.addData(results);
	}
}
