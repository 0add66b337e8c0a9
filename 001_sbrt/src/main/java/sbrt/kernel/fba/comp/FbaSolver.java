/*
 * Builds the steady-state system for a fluxome by setting each linear combination taken from its
 * stoichiometric matrix equal to zero, then returns the solution that the given solver produces
 * for those equations.
 */
package sbrt.kernel.fba.comp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolver;

public class FbaSolver {
  public static LinearSystemSolution<String> solve(Fluxome fluxome,
      LinearSystemSolver<String> solver) {
    // stoichiometric matrix
    DoubleMatrix<String, String> s = fluxome.getStoichMatrix();
    List<LinearComb<String>> expressions = s.toLinearCombs();
    
    Map<LinearComb<String>, Double> equations = new HashMap<LinearComb<String>, Double>(expressions.size() + 1, 1f);
    // Every equation shares this right-hand side of zero, so the solver looks for flux vectors
    // with no net change.
    double result = 0;
    for(LinearComb<String> expr: expressions) {
      equations.put(expr, result);
    }
    return solver.solve(equations);
  }
}
