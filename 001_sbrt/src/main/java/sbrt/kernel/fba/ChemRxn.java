package sbrt.kernel.fba;

import sbrt.kernel.math.LinearComb;

/**
 * Common representation of reactions for supported functionality.
 */
public interface ChemRxn {

	/**
	 * Returns a linear expression whose variables represent the species consumed by this reaction, with their
	 * stoichiometric coefficients. The <code>LinearComb</code> implementation of this returned object must provide an
	 * efficient enumeration of its non-zero valued terms and their coefficients (via its iterator() method).
	 * 
	 * @return a linear expression whose variables represent the species consumed by this reaction, with their
	 *         stoichiometric coefficients.
	 */
	LinearComb<String> getReactants();

	/**
	 * Returns a linear expression whose variables represent the species produced by this reaction, with their
	 * stoichiometric coefficients. The <code>LinearComb</code> implementation of this returned object must provide an
	 * efficient enumeration of its non-zero valued terms and their coefficients (via its iterator() method).
	 * 
	 * @return a linear expression whose variables represent the species produced by this reaction, with their
	 *         stoichiometric coefficients.
	 */
	LinearComb<String> getProducts();

	/**
	 * Indicates whether this is a reversible reaction.
	 * 
	 * @return <code>true</code> if the reaction is reversible and <code>false</code> otherwise.
	 */
	boolean isReversible();

	/**
	 * A human-readable version of the reaction.
	 * 
	 * @return a human-readable description of the reaction.
	 */
	String toString();

	/**
	 * Redeclaring these adds no obligation, since every class inherits them from Object; the
	 * abstract reaction classes here compare by identity.
	 */
	boolean equals(Object obj);

	int hashCode();
}
