package sbrt.kernel.io;

/**
 * An interface for handling warnings.
 *
 */
public interface WarningHandler {
    /**
     * Receives the bare message. Any prefix or formatting is the handler's choice.
     */
    void warn(String message);
}
