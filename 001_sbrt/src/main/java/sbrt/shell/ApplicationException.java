package sbrt.shell;

/**
 * A failure whose message is meant for the user, such as bad input. {@code ProcessRunner}
 * reports its message as it is.
 */
public class ApplicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
