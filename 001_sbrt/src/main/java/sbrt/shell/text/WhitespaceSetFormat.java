package sbrt.shell.text;

import java.util.regex.Pattern;

/**
 * A set in which consecutive elements are separated by one or more whitespace
 * characters.
 *
 * @param <E> The type of the set element.
 */
public final class WhitespaceSetFormat<E> extends AbstractLinkedHashSetFormat<E>
{
    /**
     * Creates a WhitespaceSetFormat that formats String objects.
     */
    public static final WhitespaceSetFormat<String> getBasic()
    {
        // Each call builds a new instance.
        final NonEmptyStringFormat f = new NonEmptyStringFormat();
        return new WhitespaceSetFormat<String>(f);
    }

    /**
     * Creates a whitespace set format.
     *
     * @param elementFormat  A formatting and parsing methods for element type.
     */
    public WhitespaceSetFormat(final SimpleFormat<E> elementFormat)
    {
        // The same object formats and parses every element.
        this(elementFormat, elementFormat);
    }

    /**
     * Creates a whitespace set format.
     *
     * @param elementFormatter A method to format objects of this type as a string.
     * @param elementParser    A method to construct objects of this type from a string.
     */
    public WhitespaceSetFormat(final Formatter<E> elementFormatter, final Parser<E> elementParser)
    {
        // Elements are joined with one space but split on any run of whitespace, so tabs, newlines
        // or repeated spaces parse the same way. An element whose text holds whitespace would come
        // back as several elements.
        super(" ", Pattern.compile("\\s+"), elementFormatter, elementParser);
    }
}
