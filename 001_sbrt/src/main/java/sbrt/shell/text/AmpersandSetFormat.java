package sbrt.shell.text;

import java.util.regex.Pattern;

/**
 * <p>A delimiter separates elements of the set during printing, and a regex is used to split the string into possible elements.
 * Here the delimiter is " & " and the regex is "\\s*\\&\\s*". </p>
 *         
 * @see java.util.LinkedHashSet
 */
public final class AmpersandSetFormat<E> extends AbstractLinkedHashSetFormat<E> {

	/*------------------ Static Methods -------------------*/
	/**
	 * Basic delimiter is a " & " and a non-empty <code>String</code> format is used for the elements. 
	 * @return a set format of non-empty strings
	 */
	public static final AmpersandSetFormat<String> getBasic() {
		// Each call returns a new format. Its elements must be non-empty strings.
		NonEmptyStringFormat f = new NonEmptyStringFormat();
		return new AmpersandSetFormat<String>( f );
	}
	
	/*-------------------- Constructors ---------------------*/
	
	/**
	 * <p>A delimiter between the elements will be " & " and a regex will be "\\s*\\&\\s*". </p>
	 * 
	 * @param elementFormat formatter for the elements
	 */
	public AmpersandSetFormat(SimpleFormat<E> elementFormat) {
		this(elementFormat, elementFormat);
	}
	
	/**
	 * <p>A delimiter between the elements will be " & " and a regex will be "\\s*\\&\\s*". </p>
	 * 
	 * @param elementFormatter formatter for the elements
	 * @param elementParser parser for the elements
	 */
	public AmpersandSetFormat(Formatter<E> elementFormatter, Parser<E> elementParser) {
		// The regex accepts any whitespace around "&", so "a&b" and "a  &  b" parse alike, while
		// formatting always writes " & ".
		super(" & ", Pattern.compile("\\s*\\&\\s*"), elementFormatter, elementParser);
	}
}
