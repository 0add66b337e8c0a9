package sbrt.shell.text;

/**
 * Objects that implement SimpleFormat define how they are capable of being
 * transformed to and from string representations. Conceptually, the 'formatting'
 * of an object converts the object into a string representation that is
 * suitable to be displayed to a human while a 'parsing' operation does the
 * opposite by converting the string representation back to the object.
 * 
 * This interface is essentially a 'catch-all' for both object data types and
 * data structures. This interface is also a more succinct way to refer to the
 * concept of formatting objects than the more verbose {@code Formatter<T>,
 * Parser<T>} combination.
 * 
 * @param <T>
 *          the inferred type of this {@link SimpleFormat}.
 * 
 * @see Formatter
 * @see Parser
 */
public interface SimpleFormat<T> extends Format, Formatter<T>, Parser<T> {

}
