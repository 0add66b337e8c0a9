package sbrt.shell.text.fba;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.text.math.LinearCombFormatV1;

/**
 * Linear combinations of reaction names, such as {@code R1 + (2) R2}, in the form of
 * {@link LinearCombFormatV1}. Every variable must be a reaction of the fluxome.
 */
public final class RxnNameExprFormatV1 implements RxnNameExprFormat<LinearComb<String>, String> {

	private final RxnNameVerifier rxnNameChecker;
	private final LinearCombFormatV1<String> combFormat;

	public RxnNameExprFormatV1(final Fluxome fluxome) {
		this(fluxome, 0);
	}

	/**
	 * Coefficients within coeffCutoff of zero are dropped when parsing.
	 */
	public RxnNameExprFormatV1(final Fluxome fluxome, final double coeffCutoff) {
		this.rxnNameChecker = new RxnNameVerifier(fluxome);
		this.combFormat = new LinearCombFormatV1<String>(rxnNameChecker, coeffCutoff);
	}

	@Override
	public Fluxome getFluxome() {
		return rxnNameChecker.getFluxome();
	}

	/**
	 * The verifier that checks each variable, shared with formats that read plain names.
	 */
	public RxnNameVerifier getRxnNameChecker() {
		return rxnNameChecker;
	}

	@Override
	public String format(final LinearComb<String> expression) {
		return combFormat.format(expression);
	}

	@Override
	public LinearComb<String> parse(final String expression) {
		return combFormat.parse(expression);
	}
}
