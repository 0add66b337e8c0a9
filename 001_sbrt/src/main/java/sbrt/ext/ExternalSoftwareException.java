package sbrt.ext;

/**
 * Exception that might be thrown if the external software packages being used
 * do crashed. The reason will be stored.
 */
public class ExternalSoftwareException extends RuntimeException {
    /**
     * Version for Java serialization; the class declares no fields of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * If the external software crashes for any reason, then this exception
     * will be created with that information. In other words, <tt>cause</tt> will
     * be the exception that was thrown by the external software.
     */
    public ExternalSoftwareException(Throwable cause) {
        // The thrown exception is kept as the cause, so its type and stack trace stay reachable
        // through getCause().
        super(cause);
    }

    /**
     * If the external software crashes for any reason, then this exception
     * will be created with that information
     */
    public ExternalSoftwareException(String message, Throwable cause) {
       // The message describes the failure here; the cause keeps the original exception.
       super(message, cause);
    }

}
