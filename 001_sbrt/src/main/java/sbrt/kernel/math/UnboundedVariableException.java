/*
 * Unchecked exception naming a variable. The variable's toString becomes the message, so a null
 * variable throws NullPointerException at construction.
 */
package sbrt.kernel.math;

public class UnboundedVariableException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  private final Object variable;
  
  public UnboundedVariableException(Object variable)
  {
    super(variable.toString());
    this.variable = variable;
  }
  
  public Object getVariable()
  {
    return this.variable;
  }
}
