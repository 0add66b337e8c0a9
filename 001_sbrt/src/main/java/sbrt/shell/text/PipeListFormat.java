package sbrt.shell.text;

import java.util.regex.Pattern;

/**
 * Elements are joined with " | ".
 */
public final class PipeListFormat<E> extends AbstractListFormat<E> {

	/**
	 * This static factory method creates an instance of this class of type
	 * {@link String}. The {@link SimpleFormat} instance used to format and parse
	 * each element is of type {@link NonEmptyStringFormat}.
	 * 
	 * @return an instance of this class where the type is {@link String} and the
	 *         {@link SimpleFormat} instance used to format and parse elements is
	 *         {@link NonEmptyStringFormat}.
	 */
	public static final PipeListFormat<String> getBasic() {
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		return new PipeListFormat<String>(stringFormat);
	}

	/**
	 * Constructs an instance of this class using a single non-null
	 * {@link SimpleFormat} to both format and parse the elements of a
	 * {@link java.util.List}.
	 * 
	 * @param elementFormat
	 *          the format used to format and parse elements.
	 * @throws NullPointerException
	 *           if {@code elementFormat} is null.
	 */
	public PipeListFormat(SimpleFormat<E> elementFormat) {
		this(elementFormat, elementFormat);
	}

	public PipeListFormat(Formatter<E> elementFormatter, Parser<E> elementParser) {
		// The pattern takes a "|" plus any whitespace around it. "a|b" and "a | b" therefore parse
		// alike, and an element containing "|" is split.
		super(" | ", Pattern.compile("\\s*\\|\\s*"), elementFormatter,
				elementParser);
	}

}
