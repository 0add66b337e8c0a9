/*
 * Converts between an insertion-ordered set and a single delimited string. Formatting joins each
 * element's formatted text with the delimiter in iteration order. Parsing splits with the regex,
 * parses each piece, and rejects duplicates. The delimiter and regex are held separately, so a
 * subclass must pick a pair that matches for text to round-trip, as AmpersandSetFormat does with "
 * & " and "\s*\&\s*".
 */
package sbrt.shell.text;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import sbrt.kernel.utilities.Util;

/**
 * <p>Abstract class for parsing and formatting ordered sets, for example of:</p>
 * <ul>
 * <li>{@link Integer}</li>
 * <li>{@link Double}</li>
 * <li>{@link String}</li>
 * </ul>
 */
public abstract class AbstractLinkedHashSetFormat<E> implements LinkedHashSetFormat<E> {

	/*-------------------- Objects ---------------------*/
	private final String delimiter;
	private final Pattern regex;
	private final Formatter<E> elementFormatter;
	private final Parser<E> elementParser;
	
	/*-------------------- Constructors ---------------------*/
	public AbstractLinkedHashSetFormat(String delimiter, Pattern regex, SimpleFormat<E> elementFormat) {
		this(delimiter, regex, elementFormat, elementFormat);
	}
	
	public AbstractLinkedHashSetFormat(String delimiter, Pattern regex, Formatter<E> elementFormatter, Parser<E> elementParser) {
		// All four collaborators are required, and a null one is rejected here rather than failing
		// later during format or parse.
		Util.nullCheck(delimiter);
		Util.nullCheck(regex);
		Util.nullCheck(elementFormatter);
		Util.nullCheck(elementParser);
		
		this.delimiter = delimiter;
		this.regex = regex;
		this.elementFormatter = elementFormatter;
		this.elementParser = elementParser;
	}
	
	/*-------------------- Methods ---------------------*/

	public String getDelimiter() {
		return delimiter;
	}

	public Pattern getRegex() {
		return regex;
	}

	public Formatter<E> getElementFormatter() {
		return elementFormatter;
	}

	public Parser<E> getElementParser() {
		return elementParser;
	}
	
	/*************************************/
	//	Formatting Methods
	/*************************************/
	public String format(Set<? extends E> c) {
		// The capacity of 100 characters per element is only an initial size guess; the builder
		// grows as needed.
		StringBuilder b = new StringBuilder(c.size()*100);

		Iterator<? extends E> i = c.iterator();
		while (i.hasNext()) {
			E obj = i.next();
			b.append(elementFormatter.format(obj));
			// The delimiter goes only between elements, so there is no trailing delimiter and an
			// empty set formats to "".
			if (i.hasNext()) {
				b.append(delimiter);
			}
		}

		return b.toString();
	}
	
	/*************************************/
	//	Parsing Methods
	/*************************************/
	public LinkedHashSet<E> parse(String set) {
		// With a limit of -1, trailing empty pieces are kept, so "a & " splits into "a" and ""
		// under the ampersand regex, and the element parser decides whether "" is acceptable.
		String[] elements = regex.split(set,-1); //-1 means empty elements are included
		LinkedHashSet<E> parsedElements = new LinkedHashSet<E>(elements.length+1, 1.0F); //+1 is for zero values, then don't want empty list. Note: resizing is only done if size() > capacity*loadFactor

		for (int i=0; i<elements.length; i++) {
			E element = elementParser.parse(elements[i]);
			// Duplicates are judged on the parsed values, so two different texts that parse to
			// equal elements also throw; for example, "a & a" fails naming 'a'.
			if (!parsedElements.add(element)) {
				String s = "'"+elements[i]+"' appears more than once in '"+set+"'.";
				throw new FormatException(s);
			}
		}

		return parsedElements;
	}
}
