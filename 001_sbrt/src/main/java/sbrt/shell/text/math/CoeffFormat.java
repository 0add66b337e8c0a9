/*
 * Declares a coefficient format over Double that adds primitive double overloads for formatting
 * and parsing, so callers can skip boxing.
 */
package sbrt.shell.text.math;

import sbrt.shell.text.SimpleFormat;

//============================================================================

public interface CoeffFormat
    extends SimpleFormat<Double>
{
    /**
     * This formatter does not accept nulls.
     */
    public String format(Double coefficient);

    public String format(double coefficient);

    public Double parse(String coefficient);

    public double parsePrimitive(String coefficient);
}
