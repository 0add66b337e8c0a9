/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package sbrt.kernel.math;

public class ExceededLimitException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ExceededLimitException() {
		super();
	}
}
