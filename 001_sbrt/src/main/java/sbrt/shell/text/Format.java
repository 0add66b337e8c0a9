package sbrt.shell.text;

/**
 * Objects that implement <i>Format</i> define how they are capable of being
 * transformed to and from string representations. Conceptually, the
 * 'formatting' of an object converts the object into a string representation
 * that is suitable to be displayed to a human while a 'parsing' operation does
 * the opposite by converting the string representation back to the object.
 * 
 * @see Formatter
 * @see Parser
 */
public interface Format {

}
