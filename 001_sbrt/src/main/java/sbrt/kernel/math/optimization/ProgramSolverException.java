/*
 * Wraps failures that come from external solver software, as ProgramSolver.optimize declares. Both
 * constructors require a cause, with or without an extra message.
 */
package sbrt.kernel.math.optimization;

import sbrt.ext.ExternalSoftwareException;

public class ProgramSolverException
    extends ExternalSoftwareException {

  /**
   * Fixed so that serialized instances stay compatible.
   */
  private static final long serialVersionUID = 1L;

  //****************************************************************************

  public ProgramSolverException( Throwable cause ) {
    super( cause );
  }

  //****************************************************************************

  public ProgramSolverException( String message, Throwable cause ) {
    super( message, cause );
  }

}
