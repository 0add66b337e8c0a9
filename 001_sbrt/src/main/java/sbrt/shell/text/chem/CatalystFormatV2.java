package sbrt.shell.text.chem;

import java.util.regex.Pattern;

import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SpecialChars;

/**
 * A catalyst name format. Formatting only requires a non-null name; parsing
 * applies the following requirements:
 * <ol><li>the name must not be empty.
 * <li>the name must not contain whitespace characters.
 * <li>the name must not contain any of the special characters.
 * </ol>
 *
 * @see SpecialChars
 * @see CatalystFormat
 */
public final class CatalystFormatV2 implements CatalystFormat
{
    // Finds whitespace in a String.
    private static final Pattern whitespace = Pattern.compile("\\s+");

    /**
     * Returns the given catalyst name, which must not be null.
     *
     * @param catalystName A catalyst name.
     * @return The formatted catalyst name.
     */
    public String format(final String catalystName)
    {
        // This is the only check. Empty names, whitespace and special characters all pass.
        Util.nullCheck(catalystName);
        // A name that parse would reject is still returned unchanged here.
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
        // A null name throws NullPointerException here. Trimming first means leading and trailing
        // blanks are accepted, but inner whitespace is rejected below.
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
        // Returns at the first special character found.
        for (final char ch : SpecialChars.getArray())
        {
            if (s.indexOf(ch) >= 0 ) return true;
        }
        return false;
    }
}
