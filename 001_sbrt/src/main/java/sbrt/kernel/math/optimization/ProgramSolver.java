package sbrt.kernel.math.optimization;

import java.util.Map;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;

public interface ProgramSolver< R, C > {

  /**
   * <p>
   * Clears the {@code ProgramSolver} from all settings and restores the initial
   * configuration.
   * </p>
   */
  public void clear();

  /**
   * <p>
   * Sets the coefficient identified by the given row and column variables to the
   * given value.
   * </p>
   *
   * @param rowVar The row variable
   * @param colVar The column variable
   * @param value  The coefficient value
   *
   * @throws NullPointerException     if either argument is {@code null}
   * @throws IllegalArgumentException if either row or column variable are inva-
   *                                  lid, or the value is non-finite
   */
  public < X extends R, Y extends C > void setMatrixElement(
      X rowVar,
      Y colVar,
      double value );

  /**
   * <p>
   * Sets the column constraint to the given {@code Interval}. An existing
   * constraint bound associated with the column is replaced with the new one.
   * </p>
   *
   * @throws NullPointerException     if either argument is {@code null}
   * @throws IllegalArgumentException if the column variable is invalid
   */
  public < Y extends C > void setColumnConstraint(
      Y colVar,
      Interval interval );

  /**
   * <p>
   * Sets the column constraints to the given {@code Map} of values. Existing
   * constraint bounds of the columns identified by the keys of the given {@code
   * Map} are replaced with the new ones. Other existing constraints are not
   * affected.
   * </p>
   *
   * @throws NullPointerException     if the {@code Map} or any of its keys or
   *                                  values are {@code null}
   * @throws IllegalArgumentException if the {@code Map} contains any invalid
   *                                  column variables
   */
  public void setColumnConstraints(
      Map< ? extends C, Interval > constraints );

  /**
   * <p>
   * Sets the row constraint to the given {@code Interval}. An existing
   * constraint bound associated with the row is replaced with the new one.
   * </p>
   *
   * @throws NullPointerException     if either argument is {@code null}
   * @throws IllegalArgumentException if the row variable is invalid
   */
  public < X extends R > void setRowConstraint(
      X rowVar,
      Interval interval );

  /**
   * <p>
   * Sets the row constraints to the given {@code Map} of values. Existing
   * constraint bounds of the rows identified by the keys of the given {@code
   * Map} are replaced with the new ones. Other existing constraints are not
   * affected.
   * </p>
   *
   * @throws NullPointerException     if the {@code Map} or any of its keys or
   *                                  values are {@code null}
   * @throws IllegalArgumentException if the {@code Map} contains any invalid
   *                                  row variables
   */
  public void setRowConstraints(
      Map< ? extends R, Interval > constraints );

  /**
   * <p>
   * Sets the constraint to the given interval. If the given {@code MathExpr}
   * uses a single variable and the value is a <b>finite constant</b>, a bound
   * on the variable will be set instead of a constraint.
   * </p>
   *
   * @throws NullPointerException     if either argument is {@code null}
   * @throws IllegalArgumentException if the {@code MathExpr} contains any
   *                                  invalid terms
   */
  public void setConstraint(
      MathExpr< ? extends C > expr,
      Interval interval );

  /**
   * <p>
   * Sets the constraints to the given {@code Map} of values. Existing con-
   * straint bounds of the expressions given as keys of the {@code Map} are
   * replaced with the new ones. Other existing constraints are not affected.
   * If a given {@code MathExpr} uses a single variable and the corresponding
   * value is a <b>finite constant</b>, a bound on the variable will be set in-
   * stead of a constraint.
   * </p>
   *
   * @throws NullPointerException     if the {@code Map} or any of its keys or
   *                                  values are {@code null}
   * @throws IllegalArgumentException if the {@code Map} contains any invalid
   *                                  {@code MathExpr}
   */
  public void setConstraints(
      Map< ? extends MathExpr< ? extends C >, Interval > constraints );

  /**
   * <p>
   * Sets the objective function expression to the given expression and opti-
   * mization sense to the given value.
   * </p>
   *
   * @throws NullPointerException     if either argument is {@code null}
   * @throws IllegalArgumentException if the {@code MathExpr} contains any
   *                                  invalid terms
   */
  public void setObjectiveFunction(
      MathExpr< ? extends C > expr,
      OptSense sense );

  /**
   * <p>
   * Sets the objective function expression to the given expression. The opti-
   * mization sense stays the same as before.
   * </p>
   *
   * @throws NullPointerException     if the argument is {@code null}
   * @throws IllegalArgumentException if the {@code MathExpr} contains any
   *                                  invalid terms
   */
  public void setObjectiveFunction(
      MathExpr< ? extends C > expr );

  /**
   * <p>
   * Sets the objective function optimization sense.
   * </p>
   *
   * @throws NullPointerException if the argument is {@code null}
   */
  public void setOptimizationSense( OptSense sense );

  /**
   * <p>
   * Runs the optimization procedure.
   * </p>
   *
   * @return {@code true} if optimization was successful, {@code false}
   * otherwise
   *
   * @throws ProgramSolverException in case of an exception thrown by the un-
   *                                derlying third-party software
   */
  public boolean optimize();

  /**
   * <p>
   * Returns the optimal objective value.
   * </p>
   *
   * @throws IllegalStateException if the optimal solution is not available
   */
  public double getObjectiveValue();

  /**
   * <p>
   * Verifies that the given object is a valid column variable.
   * </p>
   *
   * @param colVar The column variable to verify
   *
   * @return {@code true} if the given object is a valid column variable, {@code
   * false} otherwise
   */
  public boolean isColumnVar( Object colVar );

  /**
   * <p>
   * Verifies that the given object is a valid row variable.
   * </p>
   *
   * @param rowVar The row variable to verify
   *
   * @return {@code true} if the given object is a valid row variable, {@code
   * false} otherwise
   */
  public boolean isRowVar( Object rowVar );

  /**
   * <p>
   * Returns the solution vector as a {@code Map} of column variables and the co-
   * rresponding optimal values.
   * </p>
   *
   * @throws IllegalStateException if the optimal solution is not available
   */
  public Map< C, Double > getSolutionVector();

  /**
   * <p>
   * Returns the solver status.
   * </p>
   */
  public ProgramSolverStatus getStatus();

  /**
   * <p>
   * Sets the given parameter file to the solver, controlled by its runtime envi-
   * ronment.
   * </p>
   *
   * @param parFile parameter file with the settings for the solver
   */
  public void setParamFile( String parFile );

}
