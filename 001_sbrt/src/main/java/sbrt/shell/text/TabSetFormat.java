/*
 * Set format that joins elements with a single tab and parses using a pattern matching one or more
 * tabs, so consecutive tabs count as one separator.
 */
package sbrt.shell.text;

import java.util.regex.Pattern;

public final class TabSetFormat<E> extends AbstractLinkedHashSetFormat<E> {
	
	public static final TabSetFormat<String> getBasic() {
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		return new TabSetFormat<String>(stringFormat);
	}
	
	public TabSetFormat(SimpleFormat<E> elementFormat) {
		this(elementFormat, elementFormat);
	}
	
	public TabSetFormat(Formatter<E> elementFormatter, Parser<E> elementParser) {
		super("\t", Pattern.compile("\t+"), elementFormatter, elementParser);
	}

}
