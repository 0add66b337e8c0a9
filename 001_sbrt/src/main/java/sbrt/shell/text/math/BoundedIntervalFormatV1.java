package sbrt.shell.text.math;

import sbrt.kernel.math.Interval;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;

/**
 * Wraps IntervalFormatV1 and allows only intervals with two finite bounds, both when formatting
 * and when parsing.
 */
public final class BoundedIntervalFormatV1
    implements IntervalFormat
{
    private final IntervalFormatV1 intervalFormat = new IntervalFormatV1();

    //----------------------------------------------------------------------

    public IntervalFormatV1 getIntervalFormat()
    {
        return intervalFormat;
    }

    /**
     * Returns the same instance the wrapped interval format uses, not a separate one.
     */
    public DoubleFormatV1 getDoubleFormat()
    {
        return intervalFormat.getDoubleFormat();
    }

    //----------------------------------------------------------------------

    /**
     * Throws an <code>IllegalArgumentException</code> if the interval is
     * unbounded (at least one of its bounds is infinite).
     */
    public String format(final Interval interval)
    {
        // Passing an unbounded interval is a caller error, so this throws
        // IllegalArgumentException. Parse reports bad text as FormatException instead.
        if (Double.isInfinite(interval.getLower()) ||
                Double.isInfinite(interval.getUpper()))
        {
            throw new IllegalArgumentException(
                    "Unbounded interval: " + interval);
        }
        else
        {
            return intervalFormat.format(interval);
        }
    }

    /**
     * Throws a <code>FormatException</code> if the parsed interval is
     * unbounded (one or both of its bounds is infinite).
     */
    public Interval parse(String interval)
    {
        // The inner parse has already rejected NaN bounds and a lower bound above the upper, so
        // those errors come out before the unboundedness check.
        Interval i = intervalFormat.parse(interval);
        if (Double.isInfinite(i.getLower()) || Double.isInfinite(i.getUpper()))
        {
            throw new FormatException(
                    "The interval '" + interval + "' is unbounded.");
        }
        return i;
    }

    //----------------------------------------------------------------------
}
