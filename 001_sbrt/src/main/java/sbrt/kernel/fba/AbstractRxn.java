package sbrt.kernel.fba;

import sbrt.kernel.math.LinearComb;

/**
 * Abstract base class with basic functionality for all reactions.
 */
public abstract class AbstractRxn implements ChemRxn {

	private final LinearComb<String> reactants;

	private final LinearComb<String> products;



	/**
	 * Constructs a reaction with the supplied inputs.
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
	public AbstractRxn(LinearComb<String> reactants, LinearComb<String> products) {

		// if this checks don't fail, then no identifier has length 0
		checkInputs(reactants, products);

		// The references are kept, so the checks hold only while these expressions are not changed
		// afterwards.
		this.reactants = reactants;
		this.products = products;
	}



	@Override
	public final LinearComb<String> getReactants() {

		return reactants;
	}



	@Override
	public final LinearComb<String> getProducts() {

		return products;
	}



	/**
	 * Each subclass of <code>AbstractRxn</code> must provide its own <code>toString</code> method, producing a
	 * human-readable description of the reaction.
	 * 
	 * @return a human-readable description of the reaction.
	 */
	@Override
	public abstract String toString();



	@Override
	public int hashCode() {

		// Multiplication binds tighter than XOR, so this is (37 * reactants) ^ products, and
		// swapping the two sides usually changes the hash.
		return 37 * reactants.hashCode() ^ products.hashCode();
	}



	@Override
	public boolean equals(Object obj) {

		// Equality is by identity, so two reactions with the same reactants and products are still
		// distinct.
		if (obj == this) {
			return true;
		}

		return false;
	}



	private static void checkInputs(LinearComb<String> reactants, LinearComb<String> products) {

		// checks both expressions are valid and do not share a variable
		checkExpr(reactants);
		checkExpr(products);

		// The shared-species check runs only after both sides have passed checkExpr.
		for (String species : reactants.getVariables()) {
			if (products.hasVariable(species)) {
				String s = new StringBuilder("reactants [").append(reactants).append("] and products [")
						.append(products).append("] contain the same chemical species: ").append(species).toString();
				throw new IllegalArgumentException(s);
			}
		}
	}



	private static void checkExpr(LinearComb<String> stoichiometricExpr) {

		// check constant is 0
		checkConstant(stoichiometricExpr);

		// make sure there's actually species being involved
		if (stoichiometricExpr.getVariables().isEmpty()) {
			String s = new StringBuilder("empty stoichiometric expression: ").append(stoichiometricExpr).toString();
			throw new IllegalArgumentException(s);
		}

		// check each species is valid and each coefficient is valid
		for (LinearComb.Term<String> term : stoichiometricExpr) {
			checkSpecies(term.getVariable(), stoichiometricExpr);
			checkCoeff(term.getCoefficient(), stoichiometricExpr);
		}
	}



	private static void checkSpecies(String species, LinearComb<String> expr) {

		if (species.length() == 0) {
			String s = new StringBuilder("Stoichiometric expression with an empty string: ").append(expr).toString();
			throw new IllegalArgumentException(s);
		}
	}



	private static void checkConstant(LinearComb<?> expr) {

		// Exact comparison: only 0.0 and -0.0 pass, and any other value, even a tiny one, is
		// rejected.
		if (expr.getConstant() == 0) {
			return;
		}

		String s = new StringBuilder("Stoichiometric expression with non-zero constant: ").append(expr).toString();
		throw new IllegalArgumentException(s);
	}



	private static void checkCoeff(double coeff, LinearComb<?> expr) {

		if (invalidCoeff(coeff)) {
			String s = new StringBuilder("Invalid stoichiometric coefficient (").append(coeff).append(") in: ")
					.append(expr).toString();
			throw new IllegalArgumentException(s);
		}
	}



	/**
	 * Simple method to check for invalid stoichiometric coefficients (non-positive, NaN or Infinity)
	 * 
	 * @param x
	 *            stoichiometric coefficient.
	 * @return whether <code>x</code> is invalid (non-positive, NaN or Infinity)
	 */
	private static boolean invalidCoeff(double x) {

		// NaN needs its own check because x <= 0 is false for NaN; e.g. 0.5 is accepted, while 0
		// and -1 are rejected.
		if (x <= 0 || Double.isInfinite(x) || Double.isNaN(x)) {
			return true;
		}

		return false;
	}
}
