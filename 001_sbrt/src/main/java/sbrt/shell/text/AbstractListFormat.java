/*
 * Converts between a list and a single delimited string, keeping order and duplicates. Formatting
 * joins each element's formatted text with the delimiter. Parsing splits with the regex and parses
 * each piece in turn. As with the set format, the delimiter used for writing and the regex used
 * for reading must agree for text to round-trip.
 */
package sbrt.shell.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import sbrt.kernel.utilities.Util;

/**
 * <p>Abstract class for parsing and formatting lists, for example of:</p>
 * <ul>
 * <li>{@link Integer}</li>
 * <li>{@link Double}</li>
 * <li>{@link String}</li>
 * </ul>
 */
public abstract class AbstractListFormat<E> implements ListFormat<E>{

	/*-------------------- Objects ---------------------*/
	private final String delimiter;
	private final Pattern regex;
	private final Formatter<E> elementFormatter;
	private final Parser<E> elementParser;
	
	/*-------------------- Constructors ---------------------*/
	public AbstractListFormat(String delimiter, Pattern regex, SimpleFormat<E> elementFormat) {
		this(delimiter, regex, elementFormat, elementFormat);
	}
	
	public AbstractListFormat(String delimiter, Pattern regex, Formatter<E> elementFormatter, Parser<E> elementParser) {
		// Every collaborator must be non-null; the check happens at construction so later calls
		// can use the fields directly.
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
		
	public String format(List<? extends E> c) {
		// Initial capacity assumes about 100 characters per element and only affects
		// preallocation.
		StringBuffer b = new StringBuffer(c.size()*100);

		Iterator<? extends E> i = c.iterator();
		while (i.hasNext()) {
			E element = i.next();
			String s = elementFormatter.format(element);
			b.append(s);
			// Writing the delimiter only when another element follows avoids a trailing separator;
			// an empty list yields "".
			if (i.hasNext()) {
				b.append(delimiter);
			}
		}

		return b.toString();
	}

	/*************************************/
	//	Parsing Methods
	/*************************************/
	
	public List<E> parse(String list) {
		// Keeping empty pieces means "x|" gives two elements, the second being "", and the element
		// parser decides whether that is valid.
		String[] elements = regex.split(list,-1); //-1 means empty elements are included
		List<E> parsedElements = new ArrayList<E>(elements.length);

		// Unlike the set format, repeated elements are kept as they are, and the list size always
		// equals the number of split pieces.
		for (int i=0; i<elements.length; i++) {
			E obj = elementParser.parse(elements[i]);
			parsedElements.add(obj);
		}

		return parsedElements;
	}
}
