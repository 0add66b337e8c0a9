/*
 * Unchecked exception carrying a rejected lower and upper bound, and optionally the object they
 * belong to. The message lists both bounds, and also the object when it is non-null.
 */
package sbrt.kernel.math;

import sbrt.kernel.utilities.Util;

public class IllegalBoundsException extends RuntimeException {
	
	private final Number lower;
	private final Number upper;
	private final Object obj;
	private static final long serialVersionUID = 1L;
	
	public IllegalBoundsException(Number lower, Number upper) {
		this(null, lower, upper);
	}
	
	public IllegalBoundsException(double lower, double upper) {
		this(null, lower, upper);
	}
	
	public IllegalBoundsException(Object variable, double lower, double upper) {
		this(variable, Double.valueOf(lower), Double.valueOf(upper));
	}
	
	public IllegalBoundsException(Object obj, Number lower, Number upper) {
		// The message is assembled before the bounds are checked.
		super((new StringBuilder("Lower Bound: ")).append(lower).append(", Upper Bound: ").append(upper).
		append(obj != null ? (new StringBuilder(", Associated object: ")).append(obj).toString() : "").
		toString());
		Util.nullCheck(lower);
		Util.nullCheck(upper);
		this.obj = obj;
		this.lower = lower;
		this.upper = upper;
	}
	
	public Object getVariable() {
		return obj;
	}
	
	public Number getLower() {
		return lower;
	}
	
	public Number getUpper() {
		return upper;
	}
}
