/*
 * Unchecked exception naming a variable that was required but not found.
 */
package sbrt.kernel.math;

import sbrt.kernel.utilities.Util;

public class MissingVariableException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  private final Object variable;
  
  public MissingVariableException(Object variable)
  {
    // No message is passed to the superclass, so getMessage returns null; the variable is kept for
    // getVariable.
    Util.nullCheck(variable);
    this.variable = variable;
  }
  
  public Object getVariable()
  {
    return this.variable;
  }
}
