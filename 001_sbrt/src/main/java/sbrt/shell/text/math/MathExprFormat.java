package sbrt.shell.text.math;

import sbrt.kernel.math.MathExpr;
import sbrt.shell.text.SimpleFormat;

/**
 * The {@code MathExprFormat} represents a format for mathematic expressions.
 *
 * @param <E> The expression type.
 * @param <V> The variable type.
 */
public interface MathExprFormat<E extends MathExpr<V>, V> extends SimpleFormat<E> {

    /**
     * Redeclared from SimpleFormat; parse returns the same expression type E that format accepts.
     */
    @Override
    String format(E expression);

    /**
     * Parses the specified string as a mathematic expression.
     *
     * @param expression a string representing a mathematic expression.
     * @return the mathematic expression parsed from the string {@code expression}.
     */
    E parse(String expression);
}
