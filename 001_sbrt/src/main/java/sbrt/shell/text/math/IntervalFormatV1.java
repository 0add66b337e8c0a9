/*
 * Formats an Interval as its two bounds separated by a semicolon, with a square bracket on a
 * finite side and a round bracket on an infinite side, and parses that form back. Parsing checks
 * the semicolon count and the outer brackets, splits the inner text into two bounds, reads each
 * with DoubleFormatV1, and rejects NaN, reversed bounds and an infinity on the wrong side.
 * Brackets are only checked for presence; which kind is used has no effect on the parsed interval.
 */
package sbrt.shell.text.math;

import java.util.regex.Pattern;

import sbrt.kernel.math.Interval;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;

public final class IntervalFormatV1
    implements IntervalFormat
{
    /**
     * Splitting on this pattern drops the whitespace around the semicolon, so "1 ; 2" gives "1"
     * and "2".
     */
    private static final Pattern
        semicolon = Pattern.compile("\\s*;\\s*");

    /**
     * These strings are written for infinite bounds instead of going through DoubleFormatV1.
     */
    private static final String
        POS_INFINITY = "Infinity",
        NEG_INFINITY = "-Infinity";

    /*------------------------------------------------------------------*/

    private final DoubleFormatV1 doubleFormat;

    /*------------------------------------------------------------------*/

    public IntervalFormatV1()
    {
        doubleFormat = new DoubleFormatV1();
    }

    /*------------------------------------------------------------------*/

    public DoubleFormatV1 getDoubleFormat() {
        return doubleFormat;
    }

    /*------------------------------------------------------------------*/

    public String format(final Interval interval)
    {
        final String
            lowerString = formatLower(interval.getLower()),
            upperString = formatUpper(interval.getUpper());
        return lowerString + "; " + upperString;
    }

    /**
     * Infinities are formatted as the strings <em>-Infinity</em> and
     * <em>Infinity</em>, preceded by an open bracket.
     */
    private String formatLower(final double x) {
        // A lower bound of negative infinity gives "(-Infinity"; a finite 2.5 gives "[" followed
        // by the DoubleFormatV1 text for 2.5.
        if (x == Double.NEGATIVE_INFINITY) {
            return '(' + NEG_INFINITY;
        } else {  // x != Double.NEGATIVE_INFINITY
            if (x == Double.POSITIVE_INFINITY) {
                return '(' + POS_INFINITY;
            } else {
                return '[' + doubleFormat.format(x);
            }
        }
    }

    /**
     * Infinities are formatted as the strings <em>-Infinity</em> and
     * <em>Infinity</em>, followed by an open bracket.
     */
    private String formatUpper(final double x) {
        if (x == Double.NEGATIVE_INFINITY) {
            return NEG_INFINITY + ')';
        } else {  // x != Double.NEGATIVE_INFINITY
            if (x == Double.POSITIVE_INFINITY) {
                return POS_INFINITY + ')';
            } else {
                return doubleFormat.format(x) + ']';
            }
        }
    }

    /*------------------------------------------------------------------*/

    public Interval parse(String interval)
    {
        final String trimmed = interval.trim();
        if (trimmed.length() == 0) {
            throw new FormatException("The interval '" + interval +
                    "' is invalid.");
        }

        {
            final int
                first = trimmed.indexOf(';'),
                last  = trimmed.lastIndexOf(';');

            // Comparing the first and last positions of ';' catches both a missing separator
            // (first < 0) and a repeated one (first != last); "[1; 2; 3]" fails here before any
            // bracket check.
            if (first < 0)
            {
                throw new FormatException(
                        "The character ';' is missing from the interval '" +
                        trimmed + "'.");
            }
            if (first != last)
            {
                throw new FormatException(
                        "The character ';' appears more than once in " +
                        "the interval '" + trimmed + "' .");
            }
        }

        // Either bracket kind is accepted on each side, so mixed forms such as "[1; 2)" pass.
        if (!trimmed.startsWith("(") && !trimmed.startsWith("["))
        {
            throw new FormatException("The interval '" + trimmed + "' " +
                    "is missing a left-hand bracket.");
        }
        if (!trimmed.endsWith(")") && !trimmed.endsWith("]"))
        {
            throw new FormatException("The interval '" + trimmed + "' " +
                    "is missing a right-hand bracket.");
        }

        final String[] bounds;
        {
            final int length = trimmed.length();
            final String sub = trimmed.substring(1, length-1);
            // The single semicolon confirmed above lies inside the brackets, and the limit -1
            // keeps empty sides, so "[1;]" gives "1" and an empty upper bound that goes on to
            // DoubleFormatV1.
            bounds = semicolon.split(sub, -1);

            if (bounds.length < 2) {
                throw new FormatException("The interval '" + trimmed +
                        "' is missing terms."); }
            else if (bounds.length > 2) {
                throw new FormatException("The interval '" + trimmed +
                        "' contains too many terms."); }
        }

        final double lowerBound, upperBound;

        /* Note.  The methods called on the "doubleFormat" field here return
         * the primitive form of the parsed value.
         */
        lowerBound = doubleFormat.parsePrimitive(bounds[0]);
        upperBound = doubleFormat.parsePrimitive(bounds[1]);

        // NaN is checked before the ordering test because any comparison with NaN is false, so
        // lowerBound > upperBound alone would let it through.
        if (Double.isNaN(lowerBound) || Double.isNaN(upperBound)) {
            throw new FormatException("The value 'NaN' in the interval '" +
                    interval + "' is invalid.");
        } else if (lowerBound > upperBound) {
            throw new FormatException("The interval '" + trimmed + "' " +
                    "has contradictory bounds.");
        }

        // Ordered bounds can still both be positive or both be negative infinity, as in
        // "(Infinity; Infinity)"; those are refused here, while "(-Infinity; Infinity)" passes.
        if (lowerBound == Double.POSITIVE_INFINITY ||
                upperBound == Double.NEGATIVE_INFINITY)
        {
            throw new FormatException("The interval '" + trimmed + "' " +
                    "is invalid.");
        }

        return new Interval(lowerBound, upperBound);
    }

    /*------------------------------------------------------------------*/
}
