/*
 * Set format that joins elements with " | " and parses using a pattern matching a pipe with
 * optional whitespace on either side, so both "a|b" and "a | b" are read as separated elements.
 */
package sbrt.shell.text;

import java.util.regex.Pattern;

public final class PipeSetFormat<E> extends AbstractLinkedHashSetFormat<E> {
	
	public static final PipeSetFormat<String> getBasic() {
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		return new PipeSetFormat<String>(stringFormat);
	}
	
	public PipeSetFormat(SimpleFormat<E> elementFormat) {
		this(elementFormat, elementFormat);
	}
	
	public PipeSetFormat(Formatter<E> elementFormatter, Parser<E> elementParser) {
		super(" | ", Pattern.compile("\\s*\\|\\s*"), elementFormatter, elementParser);
	}

}
