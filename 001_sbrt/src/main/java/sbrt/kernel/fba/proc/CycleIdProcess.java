/*
 * Wraps a CycleComputer as a monitored process. Run asks the computer for the cycles of the fixed
 * fluxome and gives the resulting matrix to the results manager as one entry. Progress comes from
 * the computer's own monitor and is not tracked here.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.CycleComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class CycleIdProcess<F extends Fluxome> extends FbaProcess<F, DoubleMatrix<?, String>>
implements MonitoredProcess<DoubleMatrix<?, String>>
{
	/**
	 * The fluxome to compute from.
	 */
	private final F fluxome;
	
	/**
	 * The computer.
	 */
	private final CycleComputer<F> computer;
	
	/**
	 * Constructor.
	 * 
	 * @param fluxome this process's fluxome
	 * @param computer the computer
	 */
	public CycleIdProcess(F fluxome, CycleComputer<F> computer)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;
		
		Util.nullCheck(computer);
		this.computer = computer;
	}
	
	@Override
	public F getFluxome()
	{
		return fluxome;
	}

	public ProgressMonitor getProgress()
	{
		return computer.getProgress();
	}

	public void run(ResultsManager<DoubleMatrix<?, String>> resultsManager)
	{
		// One call returns the whole matrix, so each run makes exactly one addData call.
		DoubleMatrix<?, String> cycles = computer.getCycles(fluxome);
		resultsManager.addData(cycles);
	}
}
