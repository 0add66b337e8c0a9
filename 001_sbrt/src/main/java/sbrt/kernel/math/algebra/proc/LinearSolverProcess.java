package sbrt.kernel.math.algebra.proc;

import java.util.Map;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolver;
import sbrt.kernel.utilities.Util;

/**
 * Kernel process that passes one system of linear equations to a solver and reports the single
 * solution it returns. Both setters must be called before run.
 */
public class LinearSolverProcess<V> implements KernelProcess<LinearSystemSolution<V>>
{
	private LinearSystemSolver<V> solver;
	private Map<LinearComb<V>, Double> equations;
	
	/**
	 * Sets the system of linear equations to be solved by this kernel process. 
	 * @param equations specifies the system of linear equations to be solved by this kernel process.
	 */
	public void setEquations(Map<LinearComb<V>, Double> equations)
	{
		Util.nullCheck(equations);
		this.equations = equations;
	}
	
	/**
	 * Sets the linear system solver used to solve the linear equations of this kernel process.
	 * @param solver specifies the solver used to solve the linear equations.
	 */
	public void setSolver(LinearSystemSolver<V> solver)
	{
		Util.nullCheck(solver);
		this.solver = solver;
	}
	
	/**
	 * The solver is checked before the equations, so if neither was set the message names the
	 * solver.
	 */
	private void checkState()
	{
		if(solver == null)
		{
			String s = "The linear system solver was never provided.";
			throw new IllegalStateException(s);
		}
		else if(equations == null)
		{
			String s = "The linear equations were never provided.";
			throw new IllegalStateException(s);
		}
	}
	
	public void run(ResultsManager<LinearSystemSolution<V>> resultsManager)
	{
		checkState();
		
		// The equations map is held by reference, so changes made to it after setEquations are
		// seen here.
		LinearSystemSolution<V> solution = solver.solve(equations);
		resultsManager.addData(solution);
	}
}
