/*
 * Unchecked exception whose message is shown to the user as a fatal error.
 */
package sbrt;

public class FatalException extends RuntimeException {
  private static final long serialVersionUID = 0x01L;

  public FatalException(String errorMessage)
    { super(errorMessage); }
}
