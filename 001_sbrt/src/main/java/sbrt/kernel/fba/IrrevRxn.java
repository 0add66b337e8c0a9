package sbrt.kernel.fba;

import sbrt.kernel.math.LinearComb;

/**
 * A representation for irreversible reactions. These are reactions in which the reactant chemical species can be
 * converted into the product ones. It is not possible for the reverse conversion to take place.
 */
public final class IrrevRxn extends AbstractRxn {

	/**
	 * Constructs an irreversible reaction (i.e., reactants <code>-></code> products) with the supplied inputs.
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
	public IrrevRxn(LinearComb<String> reactants, LinearComb<String> products) {

		// Inherits all checks: both sides non-empty, zero constants, positive finite coefficients
		// and no species on both sides.
		super(reactants, products);
	}



	@Override
	public boolean isReversible() {

		return false;
	}



	@Override
	public String toString() {

		// The direction shows only in the arrow; reactants and products are stored just as in a
		// reversible reaction.
		return getReactants() + " --> " + getProducts();
	}
}
