package sbrt.shell.text;

import sbrt.shell.ApplicationException;

/**
 * Thrown when text can't be parsed, or a value can't be formatted.
 */
public class FormatException extends ApplicationException {
	private static final long serialVersionUID = 1L;

	public FormatException(String message) {
		super(message);
	}

	public FormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
