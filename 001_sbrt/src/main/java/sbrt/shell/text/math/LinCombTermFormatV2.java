package sbrt.shell.text.math;

import java.util.regex.Pattern;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.SimpleFormat;

public final class LinCombTermFormatV2<V>
    implements LinearCombTermFormat<V>
{
    private static final Pattern
        whitespace = Pattern.compile("\\s+");

    /*------------------------------------------------------------------*/

    private final SimpleFormat<V> variableFormat;
    /**
     * Coefficients are written without parentheses, e.g. "2.5 x", so this text differs from
     * LinCombTermFormatV1's.
     */
    private final CoeffFormatV2 coeffFormat;

    /*------------------------------------------------------------------*/

    public LinCombTermFormatV2(final SimpleFormat<V> variableFormat)
    {
        Util.nullCheck(variableFormat);
        this.variableFormat = variableFormat;
        coeffFormat = new CoeffFormatV2();
    }

    /*------------------------------------------------------------------*/

    public SimpleFormat<V> getVariableFormat() {
        return variableFormat;
    }

    public CoeffFormatV2 getCoeffFormat() {
        return coeffFormat;
    }

    /*------------------------------------------------------------------*/

    /**
     * Formats terms of a linear combination.
     * <p>
     * If the term is of the form <em>1v</em> for some variable <em>v</em>,
     * the term is formatted as just <em>v</em>. Otherwise the term is
     * formatted as <em>c v</em> for coefficient <em>c</em>.
     */
    public String format(final LinearComb.Term<? extends V> term)
    {
        final V variable = term.getVariable();
        final double coeff = term.getCoefficient();
        // The comparison is exact. Only a coefficient of exactly 1 is omitted, and 0.9999 is still
        // printed.
        final String
            coeffString = (coeff != 1 ?
                    coeffFormat.format(coeff) + ' ' : ""),
            variableString = variableFormat.format(variable);
        return coeffString + variableString;
    }

    /*------------------------------------------------------------------*/

    /**
     * Parses a linear combination term of the sort formed by the "format"
     * method.
     * <p>
     * Coefficients and variables are separated by whitespace. The
     * coefficient may be dropped, in which case 1 (<em>1.0</em>) is used
     * for the coefficient.
     */
    public LinearComb.Term<V> parse(String term)
    {
        term = term.trim();

        if (term.length() == 0) {
            throw new FormatException("The provided term is empty."); }

        // The trimmed text is non-empty and is split on runs of whitespace, so every part is
        // non-empty. A coefficient containing whitespace adds parts and is rejected.
        final String[] parts = whitespace.split(term, -1);
        if (parts.length > 2) {
            throw new FormatException("The term '" + term + "' contains " +
                    "too many parts after splitting on whitespace."); }

        // Always assigned below, because parts.length can only be 1 or 2 here.
        V variable = null;
        double coefficient = 1.0;  // The default coefficient.

        // A lone part always goes to the variable format with coefficient 1. Input such as "3" is
        // never read as a bare coefficient.
        if (parts.length == 1) {
            variable = variableFormat.parse(parts[0]);
        } else if (parts.length == 2) {
            coefficient = coeffFormat.parsePrimitive(parts[0]);
            variable = variableFormat.parse(parts[1]);
        }

        return new HashLinearComb.Term<V>(coefficient, variable);
    }

    /**
     * Parses a linear combination term from a separately given coefficient
     * and variable.
     */
    public LinearComb.Term<V> parse(String coefficient, String variable)
    {
        // This form suits variable text containing whitespace, which the single-string parse would
        // split apart.
        final double coeff = coeffFormat.parsePrimitive(coefficient);
        final V var = variableFormat.parse(variable);
        return new HashLinearComb.Term<V>(coeff, var);
    }
}
