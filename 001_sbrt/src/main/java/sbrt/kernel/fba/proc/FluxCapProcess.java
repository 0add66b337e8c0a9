/*
 * Wraps a FluxCapComputer that already holds its IrrevRxnFluxome. Run fetches the flux caps, a map
 * from names to sets of linear combinations, and stores that map as the single result. Both the
 * fluxome and the progress monitor come from the computer.
 */
package sbrt.kernel.fba.proc;

import java.util.Map;
import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.comp.FluxCapComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class FluxCapProcess extends FbaProcess<IrrevRxnFluxome, Map<String, Set<LinearComb<String>>>> 
implements MonitoredProcess<Map<String, Set<LinearComb<String>>>> 
{
	private final FluxCapComputer computer;
	
	public FluxCapProcess(FluxCapComputer computer)
	{
		Util.nullCheck(computer);
		this.computer = computer;
	}
	
	@Override
	public IrrevRxnFluxome getFluxome()
	{
		return computer.getFluxome();
	}
	
	public void run(ResultsManager<Map<String, Set<LinearComb<String>>>> resultsManager)
	{
		var fluxCaps = computer.getFluxCaps();
		resultsManager.addData(fluxCaps);
	}

	public ProgressMonitor getProgress()
	{
		return computer.getProgress();
	}
}
