/*
 * Runs one flux balance optimization. The objective function and optimization sense are stored
 * here and passed to the FbaOptimizer when run is called, and the one result goes to the results
 * manager. The setters accept null, so a missing value is caught only at run time.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.utilities.Util;

public final class FbaOptProcess<F extends Fluxome> extends FbaProcess<F, FbaOptimizer<F>.Results> 
{
	private final FbaOptimizer<F> computer;

	private LinearComb<String> objFunction;
	private OptSense sense;

	public FbaOptProcess(FbaOptimizer<F> computer)
	{
		Util.nullCheck(computer);
		this.computer = computer;
	}

	@Override
	public F getFluxome() 
	{
		return computer.getFluxome();
	}

	public LinearComb<String> getObjectiveFunction()
	{
		return objFunction;
	}

	public OptSense getOptimizationSense()
	{
		return sense;
	}

	public void setObjectiveFunction(LinearComb<String> objective)
	{
		objFunction = objective;
	}

	public void setOptimizationSense(OptSense sense)
	{
		this.sense = sense;
	}
	
	private void checkState()
	{
		if (sense == null)
		{
			var s = "An optimization sense was never set.";
			throw new IllegalStateException(s);
		}

		if (objFunction == null)
		{
			var s = "An objective function was never set.";
			throw new IllegalStateException(s);
		}
	}
	
	public void run(ResultsManager<FbaOptimizer<F>.Results> resultsManager)
	{
		// Throws IllegalStateException before any optimization work if the sense or the objective
		// is missing, checking the sense first.
		checkState();
		var results = computer.getOptimal(objFunction, sense);
		
		resultsManager.addData(results);
	}
}
