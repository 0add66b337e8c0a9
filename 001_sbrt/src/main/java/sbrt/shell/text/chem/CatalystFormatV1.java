package sbrt.shell.text.chem;

import java.util.regex.Pattern;

import sbrt.shell.text.FormatException;
import sbrt.shell.text.SpecialChars;

/**
 * The version 1 catalyst name format.
 * <p>Formatting requirements:
 * <ol><li>the name must not be empty.
 * <li>the name must not contain whitespace characters.
 * <li>the name must not contain any of the special characters.
 * </ol>
 *
 * @see SpecialChars
 * @see CatalystFormat
 */
public final class CatalystFormatV1 implements CatalystFormat
{
    // Finds whitespace in a String.
    private static final Pattern whitespace = Pattern.compile("\\s+");

    /**
     * Returns the given catalyst name, if it is valid.
     *
     * @param catalystName A catalyst name.
     * @return The formatted catalyst name.
     * @throws IllegalArgumentException if the name is empty, contains
     *         whitespace, or contains a special character.
     */
    public String format(final String catalystName)
    {
        // A null name throws NullPointerException here. Format rejects bad values with
        // IllegalArgumentException, while parse rejects bad text with FormatException.
        if (catalystName.length() == 0)
        {
            final String s = "The catalyst name is an empty string.";
            throw new IllegalArgumentException(s);
        }
        // find() needs only one whitespace character anywhere, so "a b" is rejected.
        if (whitespace.matcher(catalystName).find())
        {
            final String s = "The catalyst name '" + catalystName
                           + "' contains whitespace characters.";
            throw new IllegalArgumentException(s);
        }
        // The checks run in the order empty, whitespace, special character, so the first one that
        // fails decides the message.
        if (hasIllegalChar(catalystName))
        {
            final String s = "The catalyst name '" + catalystName
                           + "' contains an illegal character.";
            throw new IllegalArgumentException(s);
        }
        return catalystName;
    }

    /**
     * Returns the catalyst name represented by the given string. The returned
     * string is trimmed and interned.
     *
     * @param catalystName A string.
     * @return the catalyst name represented by the given string.
     * @throws FormatException if the string is empty, contains whitespace
     *         characters, or contains a special character.
     */
    public String parse(final String catalystName)
    {
        // Trimming first means leading and trailing blanks are accepted, but whitespace inside the
        // name is still rejected below.
        final String trimmedName = catalystName.trim();
        if (trimmedName.length() == 0)
        {
            // The untrimmed input is quoted, so input made only of blanks is shown as typed.
            final String s = "The catalyst name '" + catalystName + "' is invalid.";
            throw new FormatException(s);
        }
        if (whitespace.matcher(trimmedName).find())
        {
            final String s = "The catalyst name '" + trimmedName
                           + "' contains whitespace characters.";
            throw new FormatException(s);
        }
        if (hasIllegalChar(trimmedName))
        {
            final String s = "The catalyst name '" + trimmedName
                           + "' contains an illegal character.";
            throw new FormatException(s);
        }
        // Interning makes equal names parsed from different inputs share one String instance.
        return trimmedName.intern();
    }

    // Returns true if the string "s" contains a special illegal character.
    // SpecialChars are not allowed because they are used for formatting.
    private static boolean hasIllegalChar(final String s)
    {
        // Returns at the first special character found. The work grows with the number of special
        // characters times the name length.
        for (final char ch : SpecialChars.getArray())
        {
            if (s.indexOf(ch) >= 0 ) return true;
        }
        return false;
    }
}
