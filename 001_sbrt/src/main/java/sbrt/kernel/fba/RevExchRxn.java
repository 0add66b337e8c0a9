package sbrt.kernel.fba;

import java.util.Collections;
import java.util.Set;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;

/**
 * A representation for reversible exchange reactions. In these reactions, a chemical species is exchanged with the
 * surroundings in both directions.
 */
public final class RevExchRxn extends AbstractExchangeRxn {

	/**
	 * One shared empty side; toString relies on identity with this instance to tell which side
	 * holds the species.
	 */
	private static final LinearComb<String> EMPTY;

	static {
		Set<LinearComb.Term<String>> s = Collections.emptySet();
		EMPTY = new HashLinearComb<String>(s, 0.0, 0.0);
	}

	private final LinearComb<String> reactants;

	private final LinearComb<String> products;



	/**
	 * Constructs a reversible exchange reaction (i.e., Surroundings <code><==></code> species) for the input chemical
	 * species.
	 * 
	 * @param chemSpecies
	 *            the chemical species exchanged by this reaction.
	 * @param reactant
	 *            <code>true</code> if <code>chemSpecies</code> should be a reactant in this reaction (and it will be a
	 *            product otherwise).
	 * @throws IllegalArgumentException
	 *             if <code>chemSpecies</code> is an empty string.
	 */
	public RevExchRxn(String chemSpecies, boolean reactant) {

		super(chemSpecies);

		if (reactant) {
			// Exactly one side holds the species and the other is EMPTY, so the direction is set
			// by the flag alone.
			this.reactants = HashLinearComb.singleTerm(chemSpecies);
			this.products = EMPTY;
		} else {
			this.reactants = EMPTY;
			this.products = HashLinearComb.singleTerm(chemSpecies);
		}
	}



	@Override
	public LinearComb<String> getReactants() {

		return reactants;
	}



	@Override
	public LinearComb<String> getProducts() {

		return products;
	}



	@Override
	public boolean isReversible() {

		return true;
	}



	@Override
	public String toString() {

		// An identity check against EMPTY, not equals, so it only works when the empty side is
		// this shared instance.
		if (reactants == EMPTY) {
			return new StringBuilder("Surroundings <==> ").append(products).toString();
		}

		return reactants + " <==> Surroundings";
	}
}
