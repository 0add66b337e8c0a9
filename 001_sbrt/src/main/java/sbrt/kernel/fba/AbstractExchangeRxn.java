package sbrt.kernel.fba;

import java.util.Collections;
import java.util.List;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;

/**
 * Abstract base class with basic functionality for all exchange reactions.
 */
public abstract class AbstractExchangeRxn implements ChemRxn, ExchangeRxn {

	private final String species;



	/**
	 * Constructs this exchange reaction with information about <code>chemSpecies</code>.
	 * 
	 * @param chemSpecies
	 *            the chemical species taken or produced by this exchange reaction.
	 */
	public AbstractExchangeRxn(String chemSpecies) {

		// An empty species name is rejected; a null one fails on length().
		if (chemSpecies.length() == 0) {
			String s = "An empty string was provided.";
			throw new IllegalArgumentException(s);
		}

		this.species = chemSpecies;
	}



	@Override
	public final String getSpecies() {

		return species;
	}



	@Override
	public LinearComb<String> getReactants() {

		// Exchange reactions have no reactants or products by default; subclasses such as
		// RevExchRxn override these.
		List<LinearComb.Term<String>> terms = Collections.emptyList();

		return new HashLinearComb<String>(terms, 0.0, 0.0);
	}



	@Override
	public LinearComb<String> getProducts() {

		List<LinearComb.Term<String>> terms = Collections.emptyList();

		return new HashLinearComb<String>(terms, 0.0, 0.0);
	}



	@Override
	public boolean equals(Object obj) {

		// Equality is by identity only, so two exchanges of the same species are distinct;
		// hashCode stays consistent with this.
		if (obj == this) {
			return true;
		}

		return false;
	}



	@Override
	public int hashCode() {

		return species.hashCode();
	}
}
