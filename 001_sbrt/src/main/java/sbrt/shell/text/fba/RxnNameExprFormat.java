package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.MathExpr;
import sbrt.shell.text.math.MathExprFormat;

/**
 * A format for expressions whose variables are the reaction names of a fluxome.
 *
 * @param <E> The expression type.
 * @param <V> The variable type.
 */
public interface RxnNameExprFormat<E extends MathExpr<V>, V> extends MathExprFormat<E, V> {

	Fluxome getFluxome();
}
