/*
 * Gives the optimization direction used with a ProgramSolver objective. Each constant carries a
 * readable label, and toString returns that label instead of the constant name.
 */
package sbrt.kernel.math.optimization;

public enum OptSense {

  MAX( "Maximize" ),
  MIN( "Minimize" );

  //****************************************************************************

  private final String description;

  //****************************************************************************

  private OptSense( String description ) {
    this.description = description;
  }

  //****************************************************************************

  @Override
  public String toString() {
    return description;
  }

}
