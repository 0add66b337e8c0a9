package sbrt.kernel.fba;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;

/**
 * A fluxome where no reaction is reversible. This means that the source reactions and sink reactions are separated
 * from the internal reactions, all of which are unidirectional (consume reactants, produce products).
 * <p>
 * The stoichiometric matrix of IrrevRxnFluxomes can be split in 2 blocks: internal and external (source and sink).
 */
public interface IrrevRxnFluxome extends CatalyzedFluxome {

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
	 * Checks that <code>name</code> is a valid reaction name.
	 * 
	 * @param name
	 *            the name to check.
	 * @throws IllegalArgumentException
	 *             if <code>name</code> is invalid (is not a valid reaction name).
	 * @throws NullPointerException
	 *             if <code>name</code> is <code>null</code>.
	 */
	void checkRxnName(String name);

	/**
	 * Returns a map with the internal reactions in this fluxome, indexed by reaction name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual chemical reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return a map with the internal reactions in this fluxome, indexed by reaction name.
	 */
	Map<String, IrrevRxn> getInternalRxns();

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
	Map<String, IrrevRxn> getInternalRxns(Collection<String> rxnNames);

	/**
	 * Returns the set of incoming exchange reactions names (source reactions) involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of incoming exchange reactions names (source reactions) involved in this fluxome.
	 */
	Set<String> getSourceRxnNames();

	/**
	 * Returns a map with the source reactions whose names are taken from <code>rxnNames</code>, indexed by reaction
	 * name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual source reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnNames
	 *            the names of the reactions to be returned.
	 * @return the source reactions with names taken from <code>rxnNames</code>, indexed by reaction name.
	 */
	Map<String, SourceRxn> getSourceRxns(Collection<String> rxnNames);

	/**
	 * Returns the set of outgoing exchange reactions (sink reactions) names involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of outgoing exchange reactions (sink reactions) involved in this fluxome.
	 */
	Set<String> getSinkRxnNames();

	/**
	 * Returns a map with the sink reactions, whose names are taken from <code>rxnNames</code>, indexed by reaction
	 * name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual sink reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnNames
	 *            the names of the reactions to be returned.
	 * @return the sink reactions with names taken from <code>rxnNames</code>.
	 */
	Map<String, SinkRxn> getSinkRxns(Collection<String> rxnNames);

	/**
	 * Returns a map with the source reactions in this fluxome, indexed by reaction name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual source reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the source reactions in this fluxome, indexed by reaction name.
	 */
	Map<String, SourceRxn> getSourceRxns();

	/**
	 * Returns a map with the sink reactions in this fluxome, indexed by reaction name.
	 * <p>
	 * In the returned map, keys are reaction names and values are the actual sink reactions stored in this fluxome.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return a map with the sink reactions in this fluxome, indexed by reaction name.
	 */
	Map<String, SinkRxn> getSinkRxns();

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
	IrrevRxn getInternalRxn(String rxnName);

	/**
	 * Returns the source reaction whose name is <code>rxnName</code>.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnName
	 *            the name of the reaction whose object is to be returned.
	 * @return the source reaction whose name is <code>rxnName</code>, or <code>null</code> if such a reaction does not
	 *         exist in this fluxome.
	 * @throws NullPointerException
	 *             if <code>rxnName</code> is <code>null</code>.
	 */
	SourceRxn getSourceRxn(String rxnName);

	/**
	 * Returns the sink reaction whose name is <code>rxnName</code>.
	 * <p>
	 * Vector methods are allowed to return internal data structures or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnName
	 *            the name of the reaction whose object is to be returned.
	 * @return the sink reaction whose name is <code>rxnName</code>, or <code>null</code> if such a reaction does not
	 *         exist in this fluxome.
	 * @throws NullPointerException
	 *             if <code>rxnName</code> is <code>null</code>.
	 */
	SinkRxn getSinkRxn(String rxnName);

	/**
	 * Indicates whether <code>name</code> represents a source reaction in the fluxome.
	 * 
	 * @param name
	 *            a name to check.
	 * @return <code>true</code> if <code>name</code> represents a source reaction in the fluxome and <code>false</code>
	 *         otherwise.
	 */
	boolean isSourceRxnName(String name);

	/**
	 * Indicates whether <code>name</code> represents a sink reaction in the fluxome.
	 * 
	 * @param name
	 *            a name to check.
	 * @return <code>true</code> if <code>name</code> represents a sink reaction in the fluxome and <code>false</code>
	 *         otherwise.
	 */
	boolean isSinkRxnName(String name);

	/**
	 * Returns the amount of source reactions (incoming exchanges) involved in this fluxome.
	 * 
	 * @return the amount of source reactions (incoming exchanges) involved in this fluxome.
	 */
	int sourceRxns();

	/**
	 * Returns the amount of sink reactions (outgoing exchanges) involved in this fluxome.
	 * 
	 * @return the amount of sink reactions (outgoing exchanges) involved in this fluxome.
	 */
	int sinkRxns();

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
	IrrevRxnFluxome replaceConstraints(FluxConstraints constraints, double maxConstraintValue);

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
