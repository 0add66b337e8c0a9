package sbrt.kernel.fba;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.utilities.LogicalRelation;

/**
 * A fluxome that contains reactions catalyzed by chemical species, which we refer to as catalysts, such as enzymes.
 */
public interface CatalyzedFluxome extends Fluxome {

	/**
	 * Returns the reaction that can be catalyzed by the input catalyst. It is not required that the catalysts for
	 * reactions are distinct, so the number of reactions returned can be larger than 1. If <code>catalyst</code> does
	 * no catalyze any reaction, this must return <code>null</code>, instead.
	 * <p>
	 * The result map must not be modifiable and should be provide a fast <code>equals</code> implementation.
	 * <p>
	 * In the returned map, keys represent reaction names and values represent reactions. Vector methods are allowed to
	 * return the same map instances or not, so changes to repeated calls respect values in this fluxome are not
	 * supported.
	 * 
	 * @param catalyst
	 *            name of the catalysts of the reactions to get.
	 * @return the reactions that can be catalyzed by <code>catalyst</code>.
	 */
	Map<String, ? extends ChemRxn> getCatalyzedRxns(String catalyst);

	/**
	 * Returns the names of the reactions that can be catalyzed by input catalyst.
	 * <p>
	 * Vector methods are allowed to return the same set instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param catalyst
	 *            the catalyst producing the reactions to get.
	 * @return the names of the reactions catalyzed by <code>catalyst</code>.
	 */
	Set<String> getCatalyzedRxnNames(String catalyst);

	/**
	 * Return the catalyst rule for the input reaction name.
	 * <p>
	 * Vector methods are allowed to return the same Or instances or not, so changes to repeated calls respect values in
	 * this fluxome are not supported.
	 * 
	 * @param rxnName
	 *            the reaction name whose catalyst rule is to be returned.
	 * @return the catalyst rule for the input reaction name.
	 */
	LogicalRelation<?> getCatalystRule(String rxnName);

	/**
	 * Returns an unmodifiable map containing the catalyst rules of the reactions of this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same map instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the unmodifiable map from each reaction to its catalyst rule.
	 */
	Map<String, ? extends LogicalRelation<?>> getCatalystRules();

	/**
	 * Returns the set of catalysts involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same set instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of catalysts involved in this fluxome.
	 */
	Set<String> getCatalysts();

	/**
	 * Indicates whether <code>name</code> represents a catalyst of one of the reactions in the fluxome.
	 * 
	 * @param name
	 *            a name to check.
	 * @return <code>true</code> if <code>name</code> represents a catalyst of one of the reactions in the fluxome and
	 *         <code>false</code> otherwise.
	 */
	boolean isCatalyst(String name);

	/**
	 * Returns the amount of distinct catalysts involved in this fluxome.
	 * 
	 * @return the amount of distinct catalysts involved in this fluxome.
	 */
	int catalysts();

	/**
	 * Indicates whether <code>catalyst</code> is required by <code>rxnName</code> under its catalyst rule.
	 * 
	 * @param rxnName
	 *            name of the reaction whose requirements need to be checked.
	 * @param catalyst
	 *            name of the catalyst whose potential catalysis is to be checked.
	 * @return <code>true</code> if <code>catalyst</code> is required by <code>rxnName</code> and <code>false</code>
	 *         otherwise.
	 */
	boolean isReqCatalyst(String rxnName, String catalyst);

	/**
	 * Indicates whether the set of catalyst names taken from <code>catalysts</code> is required by <code>rxnName</code>
	 * under its catalyst rule.
	 * 
	 * @param catalysts
	 *            the set of catalysts whose potential catalysis is to be checked.
	 * @param rxnName
	 *            name of the reaction whose requirements need to be checked.
	 * @return <code>true</code> if the set of catalyst names taken from <code>catalysts</code> is required by
	 *         <code>rxnName</code> under its catalyst rule and <code>false</code> otherwise.
	 */
	boolean areReqCatalysts(Collection<String> catalysts, String rxnName);

	/**
	 * Returns a catalyzed fluxome with the same reactions of <code>this</code>, but with <code>constraints</code> as
	 * the new set of constraints.
	 * 
	 * @param constraints
	 *            the new constraints for this fluxome.
	 * @param maxConstraintValue
	 *            the constraint value to apply for non-finite bounds.
	 * @return a catalyzed fluxome with the same reactions of <code>this</code>, but with <code>constraints</code> as
	 *         the new set of constraints.
	 */
	@Override
	CatalyzedFluxome replaceConstraints(FluxConstraints constraints, double maxConstraintValue);
}
