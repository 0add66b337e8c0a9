package sbrt.shell.text;

/**
 * Objects that implement <i>Formatter</i> define how they are capable of being
 * transformed to a string representation. Conceptually, the 'formatting' of an
 * object transforms the object into a string representation that is suitable to
 * be displayed to a human.
 * 
 * @param <T>
 *          the inferred type of this {@code Formatter}.
 * 
 * @see Parser
 * @see SimpleFormat
 */
public interface Formatter<T> {

  /**
   * This method defines how the provided object is 'formatted' as a string.
   * 
   * @param value
   *          the object to be formatted.
   * @return a string representation of the given object.
   */
  public abstract String format(T value);

}
