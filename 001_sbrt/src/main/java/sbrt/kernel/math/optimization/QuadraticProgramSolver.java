/*
 * Adds QuadraticExpr overloads to ProgramSolver, so constraints and objectives can be given as
 * quadratic expressions over the column variable type C.
 */
package sbrt.kernel.math.optimization;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.QuadraticExpr;

public interface QuadraticProgramSolver< R, C >
    extends ProgramSolver< R, C > {

  public void setConstraint(
      QuadraticExpr< ? extends C > expr,
      Interval interval );

  public void setObjectiveFunction(
      QuadraticExpr< ? extends C > expr,
      OptSense sense );

  /**
   * Sets only the expression and keeps the current optimization sense.
   */
  public void setObjectiveFunction(
      QuadraticExpr< ? extends C > expr );

}
