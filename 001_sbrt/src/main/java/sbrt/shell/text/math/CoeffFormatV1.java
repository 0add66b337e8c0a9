/*
 * Formats a double coefficient by wrapping the DoubleFormatV1 text in parentheses, and parses that
 * same shape back while rejecting infinite and NaN values. The boxed format and parse methods
 * delegate to the primitive ones, so both paths share the same checks.
 */
package sbrt.shell.text.math;

import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;

public final class CoeffFormatV1
    implements CoeffFormat
{
    private final DoubleFormatV1 doubleFormat;

    //----------------------------------------------------------------------

    public CoeffFormatV1()
    {
        doubleFormat = new DoubleFormatV1();
    }

    //----------------------------------------------------------------------

    public DoubleFormatV1 getNumberFormat()
    {
        return doubleFormat;
    }

    //----------------------------------------------------------------------

    public String format(Double coefficient) {
        // Unboxing happens before delegation, so a null coefficient fails here with a
        // NullPointerException.
        return format(coefficient.doubleValue());
    }

    public String format(double coefficient) {
        return '(' + doubleFormat.format(coefficient) + ')';
    }

    //----------------------------------------------------------------------

    public Double parse(String coefficient) {
        return parsePrimitive(coefficient);
    }

    public double parsePrimitive(String coeff)
    {
        /* Note.  This method avoids regular expressions and checks only a
         * few kinds of bad formats.  It is called by other formatters (such
         * as the linear combination term format) on an inner level.
         */

        coeff = coeff.trim();
        final int length = coeff.length();
        // Two characters can at most be an empty pair of parentheses, so any input shorter than
        // three is rejected before the ends are indexed; for example "()" has length 2.
        if (length < 3)
            throw new FormatException("The coefficient '" + coeff +
                    "' contains too few characters to be valid.");

        if (coeff.charAt(0) == '(' && coeff.charAt(length - 1) == ')')
        {
            coeff = coeff.substring(1, coeff.length() - 1);
            final double x = doubleFormat.parsePrimitive(coeff);
            // Infinity and NaN are refused only after parsing, and the message re-formats the
            // parsed value rather than echoing the input text.
            if (Double.isInfinite(x) || Double.isNaN(x))
                throw new FormatException("The coefficient '" +
                        doubleFormat.format(x) + "' is invalid.");
            else
                return x;
        }
        else
        {
            throw new FormatException("The coefficient '" + coeff +
                    "' is not enclosed in parentheses.");
        }
    }

    //----------------------------------------------------------------------
}
