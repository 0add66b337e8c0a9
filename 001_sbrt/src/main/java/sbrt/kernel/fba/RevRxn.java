package sbrt.kernel.fba;

import sbrt.kernel.math.LinearComb;

/**
 * A representation for reversible reactions. These are reactions in which the reactant chemical species can be
 * converted into the product ones, and vice-versa.
 */
public final class RevRxn extends AbstractRxn {

	/**
	 * Constructs a reversible reaction (i.e., reactants <code><-></code> products) with the supplied inputs.
	 * 
	 * @param reactants
	 *            expression whose variables represent the species consumed by the reaction, with their stoichiometric
	 *            coefficients.
	 * @param products
	 *            expression whose variables represent the species produced by the reaction, with their stoichiometric
	 *            coefficients.
	 * @throws IllegalArgumentException
	 *             if <code>reactants</code> and <code>products</code> share an identifier or if any of the
	 *             stoichiometric coefficients is non-positive (or NaN/Infinity).
	 */
	public RevRxn(LinearComb<String> reactants, LinearComb<String> products) {

		// Same checks as IrrevRxn; only isReversible and toString differ.
		super(reactants, products);
	}



	@Override
	public boolean isReversible() {

		return true;
	}



	@Override
	public String toString() {

		// Uses the double arrow, while IrrevRxn uses " --> ".
		return getReactants() + " <==> " + getProducts();
	}
}
