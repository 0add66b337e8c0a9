/*
 * Adds LinearComb overloads to ProgramSolver, so constraints and objectives can be given as linear
 * combinations over the column variable type C.
 */
package sbrt.kernel.math.optimization;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;

public interface LinearProgramSolver< R, C >
    extends ProgramSolver< R, C > {

  public void setConstraint(
      LinearComb< ? extends C > expr,
      Interval interval );

  public void setObjectiveFunction(
      LinearComb< ? extends C > expr,
      OptSense sense );

  /**
   * Sets only the expression and keeps whatever optimization sense is already set.
   */
  public void setObjectiveFunction(
      LinearComb< ? extends C > expr );

}
