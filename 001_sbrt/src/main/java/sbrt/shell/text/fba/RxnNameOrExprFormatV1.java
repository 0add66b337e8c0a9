/*
 * Formats a flux variable by its runtime type. A String is checked against the fluxome through the
 * verifier that the expression format holds, and a linear combination is written by that same
 * format; anything else is rejected.
 */
package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;

/**
 * A String is formatted as a reaction name, a {@link LinearComb} as with
 * {@link RxnNameExprFormatV1}.
 */
public final class RxnNameOrExprFormatV1 implements RxnNameOrExprFormat {

	private final RxnNameExprFormatV1 exprFormat;

	public RxnNameOrExprFormatV1(Fluxome fluxome) {
		this.exprFormat = new RxnNameExprFormatV1(fluxome);
	}

	@Override
	public Fluxome getFluxome() {
		return exprFormat.getFluxome();
	}

	@Override
	@SuppressWarnings("unchecked")
	public String format(Object variable) {
		if (variable instanceof String)
			return exprFormat.getRxnNameChecker().format((String) variable);
		// The cast is unchecked: the combination's variables are taken to be reaction-name
		// strings, as the expression format requires.
		if (variable instanceof LinearComb<?>)
			return exprFormat.format((LinearComb<String>) variable);
		String s = "Not a reaction name or an expression of reaction names: " + variable;
		throw new IllegalArgumentException(s);
	}
}
