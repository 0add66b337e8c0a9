package sbrt.ext.R;

/**
 * Exception to be thrown if there is a problem with JRI. These might occur if
 * R fails to start or if any of JRI's methods throws an exception.
 */
public class JriException extends RuntimeException {
    /**
     * Version for Java serialization; the class declares no fields of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * If the JRI methods fail for any reason, then this exception will be
     * created with that information. In other words, <tt>cause</tt> will
     * be the exception that was thrown by the JRI methods.
     */
    public JriException(Throwable cause) {
        // The cause is the exception JRI threw, reachable through getCause().
        super(cause);
    }

    /**
     * If the JRI methods fail for any reason, then this exception will be
     * created with that information
     */
    public JriException(String message, Throwable cause) {
       // The message adds context; the cause keeps the original JRI exception.
       super(message, cause);
    }

}
