/*
 * Renders a TauResult on one line as its coefficient, approximate Z and sample size, separated by
 * vertical bars, with the two doubles printed through one DoubleFormatV1.
 */
package sbrt.shell.text.math;

import sbrt.kernel.math.stat.comp.TauResult;
import sbrt.shell.text.DoubleFormatV1;

public final class CorrResFormatterV1
    implements CorrResultsFormatter<TauResult>
{
    private final DoubleFormatV1 doubleFormat;

    //----------------------------------------------------------------------

    public CorrResFormatterV1()
    {
        this.doubleFormat = new DoubleFormatV1();
    }

    //----------------------------------------------------------------------

    public String format(TauResult results)
    {
        // The capacity of 100 is only an initial size; the builder grows if the line is longer.
        final StringBuilder s = new StringBuilder(100);

        s.append("Statistic = ");
        s.append(doubleFormat.format(results.getCoeff()));

        s.append(" | Z = ");
        s.append(doubleFormat.format(results.getApproxZ()));

        s.append(" | n = ");
        s.append(results.getN());

        return s.toString();
    }

    //----------------------------------------------------------------------
}
