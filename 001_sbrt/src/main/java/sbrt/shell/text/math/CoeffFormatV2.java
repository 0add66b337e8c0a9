/*
 * Formats and parses a coefficient as the bare DoubleFormatV1 text, with no parentheses around it,
 * while still refusing infinite and NaN values on parse. The boxed format and parse methods
 * delegate to the primitive overloads.
 */
package sbrt.shell.text.math;

import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;

public final class CoeffFormatV2
    implements CoeffFormat
{
    private final DoubleFormatV1 doubleFormat;

    //----------------------------------------------------------------------

    public CoeffFormatV2()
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
        // Unboxing means a null coefficient throws a NullPointerException here.
        return format(coefficient.doubleValue());
    }

    public String format(double coefficient) {
        // Formatting puts no check on the value, so an infinite coefficient formats to text that
        // parse would reject.
        return doubleFormat.format(coefficient);
    }

    //----------------------------------------------------------------------

    public Double parse(String coefficient) {
        return parsePrimitive(coefficient);
    }

    public double parsePrimitive(String coeff)
    {
        /* Note.  This method is called by other formatters (such as the
         * linear combination term format) on an inner level.  Infinite and
         * NaN coefficients are rejected.
         */

        final double x = doubleFormat.parsePrimitive(coeff);
        // Whatever DoubleFormatV1 accepts, including infinities or NaN, is checked here, so parse
        // returns only finite coefficients.
        if (Double.isInfinite(x) || Double.isNaN(x))
            throw new FormatException("The coefficient '" +
                    doubleFormat.format(x) + "' is invalid.");
        else
            return x;
    }

    //----------------------------------------------------------------------
}
