/*
 * Wraps an ExtremeCurrentComputer as a monitored process over an IrrevRxnFluxome. Run computes one
 * matrix from the fixed fluxome and stores it as the single result. The computer's own progress
 * monitor is exposed unchanged, so progress depends entirely on how the computer reports it.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.comp.ExtremeCurrentComputer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public final class ExtremeCurrentProcess<F extends IrrevRxnFluxome> 
extends FbaProcess<F, DoubleMatrix<?, String>> 
implements MonitoredProcess<DoubleMatrix<?, String>>
{
	/**
	 * The fluxome.
	 */
	private final F fluxome;
	
	/**
	 * The computer.
	 */
	private final ExtremeCurrentComputer computer;
	
	/**
	 * Constructor.
	 * 
	 * @param fluxome the fluxome
	 * @param computer the computer
	 */
	public ExtremeCurrentProcess(F fluxome, ExtremeCurrentComputer computer)
	{
		Util.nullCheck(fluxome);
		// Both arguments are checked before either field is assigned.
		Util.nullCheck(computer);
		this.fluxome = fluxome;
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
		//Compute
		DoubleMatrix<?, String> m = computer.getMatrix(fluxome);
		
		//Store
		resultsManager.addData(m);
	}
}
