/*
 * Solves the fluxome's linear system through FbaSolver.solve with a LinearSystemSolver supplied by
 * the caller, and stores the single solution. setSolver rejects null, so an unset solver is the
 * only state checkState guards against.
 */
package sbrt.kernel.fba.proc;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaSolver;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolver;
import sbrt.kernel.utilities.Util;

public final class FbaSolverProcess<F extends Fluxome> extends FbaProcess<F, LinearSystemSolution<String>> 
{
	private final F fluxome;

	private LinearSystemSolver<String> solver;

	public FbaSolverProcess(F fluxome)
	{
		Util.nullCheck(fluxome);
		this.fluxome = fluxome;
	}

	@Override
	public F getFluxome() 
	{
		return fluxome;
	}

	public void setSolver(LinearSystemSolver<String> solver)
	{
		Util.nullCheck(solver);
		this.solver = solver;
	}

	private void checkState()
	{
		if (solver == null)
		{
			var s = "No linear system solver was provided.";
			throw new IllegalStateException(s);
		}
	}

	public void run(ResultsManager<LinearSystemSolution<String>> resultsManager)
	{
		checkState();
		// The current solver field is used, so replacing it between runs changes the solver for
		// the next run.
		var sol = FbaSolver.solve(fluxome, solver);
		resultsManager.addData(sol);
	}
}
