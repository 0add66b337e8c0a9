package sbrt.shell.text.math;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.SimpleFormat;

/**
 * A format for linear combinations.
 * <p>
 * Given a linear combination {@code expr}, {@link #format(LinearComb) format(expr)} results in a string in which
 * the terms of {@code expr} are listed in the iteration order of {@link LinearComb#iterator() expr.iterator()},
 * separated by {@code " + "} and followed by the constant if it is nonzero.  In other words, the terms in
 * {@code expr} are displayed in an output order that can be somewhat arbitrary.
 * <p>
 * When a string is parsed using {@link #parse(String)}, the terms are handed to the resulting linear combination
 * in input order.
 *
 * @param <V> The variable type.
 */
public final class LinearCombFormatV1<V> implements LinearCombFormat<V> {

    /**
     * A '+' splits terms only with whitespace on both sides, so "x+y" stays one token and a sign
     * such as "-2" or "+2" stays with its coefficient.
     */
    private static final Pattern plus = Pattern.compile("\\s+\\+\\s+");

    /**
     * Separates the tokens inside one term.
     */
    private static final Pattern whitespace = Pattern.compile("\\s+");

    /**
     * Returns a basic instance of the format.
     *
     * @return A basic instance of the format.
     */
    public static LinearCombFormatV1<String> getBasic() {
        // Variables are plain strings, and parsing uses a zero cutoff of 0.
        NonEmptyStringFormat f = new NonEmptyStringFormat();
        return new LinearCombFormatV1<String>(f, 0);
    }

    private final SimpleFormat<V> variableFormat;
    private final LinCombTermFormatV1<V> termFormat;
    private final CoeffFormatV1 coeffFormat;
    private final double zeroCutoff;

    /**
     * Constructs the format.
     *
     * @param variableFormat The format for variables.
     * @param zeroCutoff The zero cutoff used when parsing strings.
     */
    public LinearCombFormatV1(SimpleFormat<V> variableFormat, double zeroCutoff) {
        // Rejected here, before the term format is built from it.
        Util.nullCheck(variableFormat);
        this.variableFormat = variableFormat;
        this.zeroCutoff = zeroCutoff;
        termFormat = new LinCombTermFormatV1<V>(variableFormat);
        // Taken from the term format, so the constant and the term coefficients are read and
        // written the same way.
        coeffFormat = termFormat.getCoeffFormat();
    }

    /**
     * Constructs the format with a zero cutoff of 0.
     *
     * @param variableFormat The format for variables.
     */
    public LinearCombFormatV1(SimpleFormat<V> variableFormat) {
        this(variableFormat, 0);
    }

    /**
     * Returns the variable format for this format.
     *
     * @return The variable format for this format.
     */
    public SimpleFormat<V> getVariableFormat() {
        return variableFormat;
    }

    /**
     * Returns the term format for this format.
     *
     * @return The term format for this format.
     */
    public LinCombTermFormatV1<V> getTermFormat() {
        return termFormat;
    }

    /**
     * Returns the constant coefficient format for this format.
     *
     * @return The constant coefficient format for this format.
     */
    public CoeffFormatV1 getCoeffFormat() {
        return coeffFormat;
    }

    public String format(LinearComb<V> expression) {

        // With no terms, only the constant is printed, even when it is zero, so the output is
        // never empty.
        if (expression.terms() == 0) {
            return coeffFormat.format(expression.getConstant());
        }

        int size = expression.terms()*100;
        StringBuilder s = new StringBuilder(size*100);

        Iterator<LinearComb.Term<V>> i = expression.iterator();
        while (i.hasNext()) {
            LinearComb.Term<V> term = i.next();
            s.append(termFormat.format(term));
            if (i.hasNext()) {
                s.append(" + ");
            }
        }

        double constant = expression.getConstant();
        // The constant is always last and is left out when Util.isZero says it is zero.
        if (!Util.isZero(constant)) {
            s.append(" + ");
            s.append(coeffFormat.format(constant));
        }

        return s.toString();
    }

    /**
     * The string is parsed before the duplicate check, so a malformed second constant fails with
     * the coefficient format's error, not the duplicate message.
     */
    private Double parseAsConstant(String string, Double currentConstant, String expression) {
        Double c = coeffFormat.parse(string);
        if (currentConstant == null) {
            return c;
        } else {
            String s = new StringBuilder("The linear combination '")
                    .append(expression)
                    .append("' contains more than one constant.")
                    .toString();
            throw new FormatException(s);
        }
    }

    public LinearComb<V> parse(String expression) {

        // Only records which variables were seen, to reject repeats; the terms keep their input
        // order in termList.
        Set<V> variables = new LinkedHashSet<V>();
        List<LinearComb.Term<V>> termList = new LinkedList<LinearComb.Term<V>>();
        Double constant = null;

        // The input is trimmed first, and the greedy whitespace around '+' is consumed, so no term
        // token starts with whitespace.
        String[] terms = plus.split(expression.trim(), -1);
        for (String t : terms) {
            String[] pieces = whitespace.split(t, -1);

            switch (pieces.length) {
            case(0): {
                String s = new StringBuilder("An empty term is present in the linear combination '")
                        .append(expression)
                        .append("'.")
                        .toString();
                throw new FormatException(s);
            }
            case(1): {
                // A single token in parentheses, such as "(3)", is the constant rather than a
                // term, and at most one is allowed.
                if (pieces[0].startsWith("(") && pieces[0].endsWith(")")) {
                    constant = parseAsConstant(pieces[0], constant, expression);
                    break;
                }
                LinearComb.Term<V> term = termFormat.parse(pieces[0]);
                addTerm(term, variables, termList, expression);
                break;
            }
            case(2): {
                // The two tokens go to the term format in input order.
                LinearComb.Term<V> term = termFormat.parse(pieces[0], pieces[1]);
                addTerm(term, variables, termList, expression);
                break;
            }
            default: break;
            }

            // Three or more tokens fall through the switch and are rejected here.
            if (pieces.length > 2) {
                String s = new StringBuilder("A term in the linear combination '")
                        .append(expression)
                        .append("' contains too many parts.")
                        .toString();
                throw new FormatException(s);
            }
        }

        // With no constant in the input, the constant is 0.0.
        if (constant == null) {
            constant = 0.0;
        }

        // The zero cutoff only applies when building the parsed combination.
        return new HashLinearComb<V>(termList, constant, zeroCutoff);
    }

    /**
     * Rejects a variable seen before, using the equals and hashCode of V, so "x + 2 x" fails
     * instead of being merged.
     */
    private void addTerm(LinearComb.Term<V> term, Set<V> variables, List<LinearComb.Term<V>> termList, String expression) {
        V var = term.getVariable();
        if (!variables.add(var)) {
            String s = new StringBuilder("The variable '")
                    .append(variableFormat.format(var))
                    .append("' occurs more than once in the linear combination '")
                    .append(expression)
                    .append("'.")
                    .toString();
            throw new FormatException(s);
        }
        termList.add(term);
    }
}
