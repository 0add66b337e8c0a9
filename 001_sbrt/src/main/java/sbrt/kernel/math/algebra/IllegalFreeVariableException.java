package sbrt.kernel.math.algebra;

import sbrt.kernel.utilities.Util;

/**
 * Given a set of linear equations that are expected to be solved for certain variables, occasionally there exist 
 * free variables (i.e. variables that do not have equations to be solved for them). This exception is thrown
 * when a variable used as a free variable is not actually free.
 * 
 * 
 */
public class IllegalFreeVariableException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final Object variable;
	
	/**
	 * Constructs a new exception for the offending variable.
	 * 
	 * @param variable The variable that is used as a free variable without being free.
	 */
	public IllegalFreeVariableException(Object variable) {
		// No message is passed; the offending variable is kept in the field and read back through
		// getVariable.
		super();
		Util.nullCheck(variable);
		this.variable = variable;
	}
	/**
	 * The offending variable within the system of linear equations.
	 * 
	 * @return The corresponding variable object.
	 */
	public Object getVariable() {
		return variable;
	}
}
