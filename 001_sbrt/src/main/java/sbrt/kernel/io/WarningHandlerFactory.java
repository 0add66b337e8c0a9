/*
 * Provides one shared handler, built once in the static initializer, that writes warnings to
 * standard error.
 */
package sbrt.kernel.io;

public class WarningHandlerFactory {
    /**
     * The leading carriage return moves the cursor back to the start of the line, so the warning
     * begins at column zero.
     */
    private static final String warning = "\r" + "WARNING: ";
    private static final WarningHandler handler;

    static {
        handler = new Default();
    }

    public static WarningHandler getDefault() {
        return handler;
    }

    private static class Default implements WarningHandler {
        public void warn(String message) {
            System.err.print(warning);
            System.err.println(message);
        }
    }
}
