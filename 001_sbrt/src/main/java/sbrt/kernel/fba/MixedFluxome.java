package sbrt.kernel.fba;

import java.util.Collection;
import java.util.Map;

import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;

/**
 * A fluxome where internal reactions can be reversible.
 */
public interface MixedFluxome extends CatalyzedFluxome {

	/**
	 * Checks that all elements of <code>rxnNames</code> are valid reactions names.
	 * 
	 * @param rxnNames
	 *            the names to check.
	 * @throws IllegalArgumentException
	 *             if any element of <code>rxnNames</code> is invalid (is not a valid reaction name).
	 * @throws NullPointerException
	 *             if any element of <code>rxnNames</code> is <code>null</code>.
	 */
	void checkRxnNames(Collection<String> rxnNames);

	/**
	 * Checks that <code>rxnName</code> is a valid reaction name.
	 * 
	 * @param rxnName
	 *            the name to check.
	 * @throws IllegalArgumentException
	 *             if <code>rxnName</code> is invalid (is not a valid reaction name).
	 * @throws NullPointerException
	 *             if <code>rxnName</code> is <code>null</code>.
	 */
	void checkRxnName(String rxnName);



	/**
	 * Returns a map with the internal reactions in this fluxome, indexed by reaction name.
	 * 
	 * @return a map with the internal reactions in this fluxome, indexed by reaction name.
	 */
	Map<String, ChemRxn> getInternalRxns();



	/**
	 * Returns a map with the internal reactions in this fluxome, whose names are taken from <code>rxnNames</code>,
	 * indexed by reaction name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual chemical reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnNames
	 *            the names of the reactions to be returned.
	 * @return the internal reactions with names taken from <code>rxnNames</code>.
	 */
	Map<String, ChemRxn> getInternalRxns(Collection<String> rxnNames);

	/**
	 * Returns a map with the exchange reactions whose names are taken from <code>rxnNames</code>, indexed by reaction
	 * name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual exchange reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnNames
	 *            the names of the reactions to be returned.
	 * @return the exchange reactions with names taken from <code>rxnNames</code>.
	 */
	Map<String, ExchangeRxn> getExchangeRxns(Collection<String> rxnNames);

	/**
	 * Returns a map with the exchange reactions in this fluxome, indexed by reaction name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual exchange reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the exchange reactions in this fluxome, indexed by reaction name.
	 */
	Map<String, ExchangeRxn> getExchangeRxns();

	/**
	 * Returns the internal reaction whose name is <code>rxnName</code>.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnName
	 *            the name of the reaction whose object is to be returned.
	 * @return the internal reaction whose name is <code>rxnName</code>, or <code>null</code> if such a reaction does
	 *         not exist in this fluxome.
	 * @throws NullPointerException
	 *             if <code>rxnName</code> is <code>null</code>.
	 */
	ChemRxn getInternalRxn(String rxnName);

	/**
	 * Returns the exchange reaction whose name is <code>rxnName</code>.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnName
	 *            the name of the reaction whose object is to be returned.
	 * @return the exchange reaction whose name is <code>rxnName</code>, or <code>null</code> if such a reaction does
	 *         not exist in this fluxome.
	 * @throws NullPointerException
	 *             if <code>rxnName</code> is <code>null</code>.
	 */
	ExchangeRxn getExchangeRxn(String rxnName);

	/**
	 * Returns a fluxome constructed from this fluxome, but changing the stored constraints by the input ones.
	 * 
	 * @param constraints
	 *            the new constraints of this fluxome.
	 * @param maxConstraintValue
	 *            the value to be used for non-finite constraints.
	 * @return a fluxome constructed from this fluxome, but changing the stored constraints by the input ones.
	 */
	@Override
	MixedFluxome replaceConstraints(FluxConstraints constraints, double maxConstraintValue);

	/**
	 * Returns the catalyst rule for the input reaction name.
	 * 
	 * @param rxnName
	 *            the reaction name whose catalyst rule is to be returned.
	 * @return the catalyst rule for the input reaction name.
	 */
	Or<And<String>> getCatalystRule(String rxnName);

	/**
	 * Returns the catalyst rules of the reactions of this fluxome, indexed by reaction name.
	 * 
	 * @return the map from each reaction to its catalyst rule.
	 */
	Map<String, Or<And<String>>> getCatalystRules();
}
