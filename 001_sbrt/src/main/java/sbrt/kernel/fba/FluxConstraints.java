package sbrt.kernel.fba;

import java.util.Collections;
import java.util.Map;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.kernel.utilities.Util;

/**
 * Representation of constraints for a set of reactions.
 */
public class FluxConstraints {

	/**
	 * Both maps are held only through UnmodifiableMap, and this class offers no way to change
	 * them.
	 */
	private final UnmodifiableMap<String, Interval> fluxConstraints;
	private final UnmodifiableMap<MathExpr<String>, Interval> exprConstraints;



	/**
	 * Constructs this constraints object with the supplied double-based constraints.
	 * 
	 * @param fluxConstraints
	 *            mapping from the name of ChemRxns to their respective constraint.
	 * @param exprConstraints
	 *            mapping from reaction expressions to their respective constraint.
	 * @throws NullPointerException
	 *             if the input parameter is <code>null</code>.
	 */
	public FluxConstraints(Map<String, Interval> fluxConstraints,
			Map<? extends MathExpr<String>, Interval> exprConstraints) {

		// Null maps are rejected before any field is set.
		Util.nullCheck(fluxConstraints);
		Util.nullCheck(exprConstraints);

		// wrap the supplied maps as unmodifiable maps
		this.fluxConstraints = new UnmodifiableMap<String, Interval>(fluxConstraints);
		this.exprConstraints = new UnmodifiableMap<MathExpr<String>, Interval>(exprConstraints);
	}



	/**
	 * Constructs this constraints object with the supplied double-based constraints.
	 * 
	 * @param fluxConstraints
	 *            mapping from the name of ChemRxns to their respective constraint.
	 * @throws NullPointerException
	 *             if the input parameter is <code>null</code>.
	 */
	public FluxConstraints(Map<String, Interval> fluxConstraints) {

		Util.nullCheck(fluxConstraints);

		// wrap the supplied map as an unmodifiable map
		this.fluxConstraints = new UnmodifiableMap<String, Interval>(fluxConstraints);

		// Without expression constraints an empty map is still stored, so getExprConstraints never
		// returns null and total counts only the flux constraints.
		Map<MathExpr<String>, Interval> empty = Collections.emptyMap();
		exprConstraints = new UnmodifiableMap<MathExpr<String>, Interval>(empty);
	}



	/**
	 * Returns the double-based flux constraints for each reaction (name).
	 * 
	 * @return the flux constraints for each reaction (name).
	 */
	public UnmodifiableMap<String, Interval> getFluxConstraints() {

		return fluxConstraints;
	}



	/**
	 * Returns the expression-based flux constraints for the reactions (linear combinations of their stoichiometric
	 * fluxes).
	 * 
	 * @return the expression-based flux constraints for the reactions.
	 */
	public UnmodifiableMap<MathExpr<String>, Interval> getExprConstraints() {

		return exprConstraints;
	}



	/**
	 * Returns the flux constraint for the input reaction name (<code>null</code> if the name does not exist).
	 * 
	 * @param rxnName
	 *            name of the reaction whose constraint is to be returned.
	 * @return the flux constraint for the input reaction name (<code>null</code> if the name does not exist).
	 */
	public Interval getConstraint(String rxnName) {

		// Returns null when no constraint was given for this name.
		return fluxConstraints.get(rxnName);
	}



	/**
	 * Returns the flux constraint for the input reaction given as linear expression (<code>null</code> if the name does
	 * not exist).
	 * 
	 * @param expr
	 *            expression of the reaction whose constraint is to be returned.
	 * @return the flux constraint for the input reaction (<code>null</code> if the name does not exist).
	 */
	public Interval getConstraint(MathExpr<String> expr) {

		return exprConstraints.get(expr);
	}



	/**
	 * Returns the sum of the flux constraints and the expression-based flux constraints.
	 * 
	 * @return the sum of the flux constraints and the expression-based flux constraints.
	 */
	public int total() {

		// Counts entries in both maps, e.g. 3 flux constraints and 1 expression constraint give 4;
		// a reaction named in both is counted twice.
		return fluxConstraints.size() + exprConstraints.size();
	}
}
