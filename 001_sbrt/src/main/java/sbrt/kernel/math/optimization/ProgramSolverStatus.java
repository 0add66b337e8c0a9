/*
 * Lists the outcome states a ProgramSolver reports through getStatus, from optimal or merely
 * feasible through infeasible and unbounded to undefined, unknown and error. toString returns each
 * readable label instead of the constant name.
 */
package sbrt.kernel.math.optimization;

public enum ProgramSolverStatus {

  OPTIMAL( "Optimal" ),
  FEASIBLE( "Feasible" ),
  BOUNDED( "Bounded" ),
  INFEASIBLE( "Infeasible" ),
  /**
   * A single combined state for when the outcome is only known to be one of infeasible or
   * unbounded.
   */
  INFEASIBLE_OR_UNBOUNDED( "Infeasible or Unbounded" ),
  UNBOUNDED( "Unbounded" ),
  UNDEFINED( "Undefined" ),
  UNKNOWN( "Unknown" ),
  ERROR( "Error" );

  //****************************************************************************

  private final String description;

  //****************************************************************************

  private ProgramSolverStatus( String description ) {
    this.description = description;
  }

  //****************************************************************************

  @Override
  public String toString() {
    return description;
  }

}
