package sbrt.shell.text;

/**
 * Objects that implement Parser define how they are capable of being
 * transformed from a string representation to a more usable data structure.
 * Conceptually, the 'parsing' of an string representation converts the
 * representation into a new object.
 * 
 * @param <T>
 *          the inferred type of this {@link Parser}.
 * 
 * @see Formatter
 * @see SimpleFormat
 */
public interface Parser<T> {

  /**
   * This method defines how the provided {@link String} is 'parsed'.
   * 
   * @param s
   *          the string representation of an object.
   * @return a new object that is represented by the given string.
   */
  public abstract T parse(String s);

}
