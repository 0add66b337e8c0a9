/*
 * Passes the fixed fluxome to a FluxomeReducer and stores the returned fluxome, of the same type
 * as the input, as the single result. Progress is the reducer's own monitor.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FluxomeReducer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class FluxomeReducerProcess<T extends Fluxome> extends FbaProcess<T, T> 
implements MonitoredProcess<T>
{
	private final T fluxome;
	private final FluxomeReducer<T> reducer;

	public FluxomeReducerProcess(T fluxome, FluxomeReducer<T> reducer)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;

		Util.nullCheck(reducer);
		this.reducer = reducer;
	}

	@Override
	public T getFluxome()
	{
		return fluxome;
	}

	public ProgressMonitor getProgress() 
	{
		return reducer.getProgress();
	}

	public void run(ResultsManager<T> resultsManager) 
	{
		// The field keeps pointing at the input, so each run reduces the same starting fluxome.
		T reducedFluxome = reducer.makeFluxome(fluxome);
		resultsManager.addData(reducedFluxome);
	}
}
