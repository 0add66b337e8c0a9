/*
 * Unchecked exception carrying the variable, its bounds and the out-of-range value, all three also
 * written into the message.
 */
package sbrt.kernel.math;

import sbrt.kernel.utilities.Util;

public class ConstraintViolationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Object variable;
	private final Interval bounds;
	private final Number violatingValue;
	
	/**
	 * Boxes the primitive with Double.valueOf and delegates, so both constructors store a Number.
	 */
	public ConstraintViolationException(
			Object variable,
			Interval bounds,
			double violatingValue) {
		this(variable, bounds, Double.valueOf(violatingValue));
		
	}
	
	public ConstraintViolationException(
			Object variable,
			Interval bounds,
			Number violatingValue) {
		// The message is built before the null checks because the superclass call must come first
		// in a constructor.
		super("Variable: " + variable + ", " + "Bounds: " + bounds + ", " + "Value: " + violatingValue );
		Util.nullCheck(variable);
		Util.nullCheck(bounds);
		Util.nullCheck(violatingValue);
		
		this.variable = variable;
		this.bounds = bounds;
		this.violatingValue = violatingValue;
	}

	public Object getVariable() {
		return variable;
	}
	
	public Interval getBounds() {
		return bounds;
	}
	
	public Number getValue() {
		return violatingValue;
	}
}
