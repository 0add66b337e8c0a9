package sbrt.shell.text;

import java.util.regex.Pattern;

/**
 * Elements are joined by a single tab.
 */
public final class TabListFormat<E> extends AbstractListFormat<E> {

	/**
	 * This static factory method creates an instance of this class of type
	 * {@link String}. The {@link SimpleFormat} instance used to format and parse
	 * elements is of type {@link NonEmptyStringFormat}.
	 * 
	 * @return an instance of this class where the type is {@link String} and the
	 *         {@link SimpleFormat} instance used to format and parse elements is
	 *         {@link NonEmptyStringFormat}.
	 */
	public static final TabListFormat<String> getBasic() {
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		return new TabListFormat<String>(stringFormat);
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
	public TabListFormat(SimpleFormat<E> elementFormat) {
		this(elementFormat, elementFormat);
	}

	public TabListFormat(Formatter<E> elementFormatter, Parser<E> elementParser) {
		// The pattern matches a run of tabs as one separator. Spaces are not part of it, unlike
		// the pipe pattern.
		super("\t", Pattern.compile("\t+"), elementFormatter, elementParser);
	}

}
