package sbrt.shell.text.chem;

import java.util.regex.Pattern;

import sbrt.shell.text.FormatException;
import sbrt.shell.text.SpecialChars;

/**
 * A simple chemical species names format.
 *
 * <p>The formatting requirements for strings are:
 * <ol><li>the name must not be empty.
 * <li>the name must not contain whitespace characters.
 * <li>the name must not contain any of the special characters.
 * </ol>
 *
 * @see SpecialChars
 * @see ChemSpeciesFormat
 */
public final class ChemSpeciesFormatV1 implements ChemSpeciesFormat
{
    // Finds whitespace in a String.
    private static final Pattern whitespace = Pattern.compile("\\s+");

    /**
     * Returns the given chemical species name, if it is valid.
     *
     * @param speciesName A String.
     * @return The formatted species name.
     * @throws IllegalArgumentException if the name is empty, contains
     *         whitespace, or contains a special character.
     */
    public String format(final String speciesName)
    {
        // A null name throws NullPointerException here. Format rejects bad values with
        // IllegalArgumentException, while parse rejects bad text with FormatException.
        if (speciesName.length() == 0)
        {
            final String s = "The chemical species name is an empty string";
            throw new IllegalArgumentException(s);
        }
        // find() needs only one whitespace character anywhere, so "a b" is rejected.
        if (whitespace.matcher(speciesName).find())
        {
            final String s = "The chemical species name '" + speciesName
                           + "' contains whitespace characters.";
            throw new IllegalArgumentException(s);
        }
        // The checks run in the order empty, whitespace, special character, so the first one that
        // fails decides the message.
        if (hasIllegalChar(speciesName))
        {
            final String s = "The chemical species '" + speciesName
                           + "' contains an illegal character.";
            throw new IllegalArgumentException(s);
        }
        return speciesName;
    }

    /**
     * Returns the String represented by the given string. The returned string
     * is trimmed and interned.
     *
     * @param speciesName A String.
     * @return the String represented by the given string.
     * @throws FormatException if the name is empty, contains whitespace,
     *         or contains a special character.
     */
    public String parse(final String speciesName)
    {
        // Trimming first means leading and trailing blanks are accepted, but whitespace inside the
        // name is still rejected below.
        final String trimmedName = speciesName.trim();
        if (trimmedName.length() == 0)
        {
            // The untrimmed input is quoted, so input made only of blanks is shown as typed.
            final String s = "The chemical species name '" + speciesName + "' in invalid.";
            throw new FormatException(s);
        }
        if (whitespace.matcher(trimmedName).find())
        {
            final String s = "The chemical species '" + trimmedName
                           + "' contains whitespace characters.";
            throw new FormatException(s);
        }
        if (hasIllegalChar(trimmedName))
        {
            final String s = "The chemical species '" + trimmedName
                           + "' contains an illegal character.";
            throw new FormatException(s);
        }
        // Interning makes equal species names from different inputs share one String instance.
        return trimmedName.intern();
    }

    // Returns true if the string "s" contains a special illegal character.
    // SpecialChars are not allowed because they are used for formatting.
    private static boolean hasIllegalChar(final String s)
    {
        // Returns at the first special character found.
        for (final char ch : SpecialChars.getArray())
        {
            if (s.indexOf(ch) >= 0) return true;
        }
        return false;
    }
}
