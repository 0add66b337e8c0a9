package sbrt.shell.text.math;

import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.SimpleFormat;

/**
 * The {@code LinearCombTermFormat} represents a format for terms in linear combinations.
 *
 * @param <V> The variable type.
 */
public interface LinearCombTermFormat<V> extends SimpleFormat<LinearComb.Term<? extends V>> {

    /**
     * Redeclared to accept terms over any subtype of V, while parse always returns a term over V
     * itself.
     */
    @Override
    String format(LinearComb.Term<? extends V> expression);

    /**
     * Parses the specified string as a linear combination term.
     *
     * @param expression a string representing a linear combination term.
     * @return a linear combination term parsed from the string {@code expression}.
     */
    LinearComb.Term<V> parse(String expression);
}
