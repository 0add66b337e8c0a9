package sbrt.kernel.fba;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;

/**
 * The representation of the reactions and constraints involved in a cellular network for supported functionality.
 * 
 * <p>
 * The following constraints over the values involved applies:
 * 
 * Let rxn be a ChemRxn such that rxn = (R -> P) is irreversible, then the set rxn.getReactants() and rxn.getProducts()
 * represent the reactants and products of the reaction with consistent stoichiometric coefficients matching
 * <code>getStoichMatrix()</code>.
 * 
 * Let rxn be a ChemRxn such that rxn = (R <-> P) is reversible, then the set rxn.getReactants() and rxn.getProducts()
 * represent the reactants and products of the reaction with consistent stoichiometric coefficients matching
 * <code>getStoichMatrix()</code>.
 * </p>
 * 
 */
public interface Fluxome {

	/**
	 * Returns a map with the reactions in this fluxome, indexed by reaction name.
	 * <p>
	 * Vector methods are allowed to return the same map instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return a map with the reactions in this fluxome, indexed by reaction name.
	 */
	Map<String, ChemRxn> getRxns();

	/**
	 * Returns the reactions with names taken from <code>rxnNames</code>.
	 * <p>
	 * Vector methods are allowed to return the same map instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @param rxnNames
	 *            the names of the reactions to be returned.
	 * @return the reactions with names taken from <code>rxnNames</code>.
	 */
	Map<String, ChemRxn> getRxns(Collection<String> rxnNames);

	/**
	 * Returns a map with the internal reactions, indexed by name, involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same map instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return a map with the internal reactions, indexed by name, involved in this fluxome.
	 */
	Map<String, ? extends ChemRxn> getInternalRxns();



	/**
	 * Returns a map with the exchange reactions, indexed by name, involved in this fluxome.
	 * 
	 * @return a map with the exchange reactions, indexed by name, involved in this fluxome.
	 */
	Map<String, ? extends ExchangeRxn> getExchangeRxns();



	/**
	 * Returns the reaction whose name is <code>rxnName</code>.
	 * <p>
	 * Vector methods are allowed to return the same map instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the reaction whose name is <code>rxnName</code>.
	 */
	ChemRxn getRxn(String rxnName);

	/**
	 * Returns the set of reactions names involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same set instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of reactions names involved in this fluxome.
	 */
	Set<String> getRxnNames();

	/**
	 * Returns the set of internal reactions involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same set instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of internal reactions involved in this fluxome.
	 */
	Set<String> getInternalRxnNames();

	/**
	 * Returns the set of exchange reactions involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same set instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of exchange reactions involved in this fluxome.
	 */
	Set<String> getExchangeRxnNames();

	/**
	 * Returns the set of chemical species involved in this fluxome.
	 * <p>
	 * Vector methods are allowed to return the same set instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the set of chemical species involved in this fluxome.
	 */
	Set<String> getSpecies();

	/**
	 * Returns the constraint for the input reaction name.
	 * 
	 * @param rxnName
	 *            name of the reaction whose constraint is to be returned.
	 * @return the flux constraint for the the input reaction name.
	 * @throws IllegalArgumentException
	 *             if <code>rxnName</code> is <code>null</code>.
	 */
	Interval getFluxConstraint(String rxnName);

	/**
	 * Returns the expression-based flux constraint.
	 * 
	 * @param expr
	 *            the expression to check.
	 * @return the expression-based flux constraint.
	 * @throws IllegalArgumentException
	 *             if <code>expr</code> is <code>null</code>.
	 */
	Interval getRxnExprConstraint(MathExpr<String> expr);

	/**
	 * Returns an object view of the double-based flux constraints for all reactions in this fluxome.
	 * 
	 * @return the double-based flux constraints for all reactions in this fluxome.
	 */
	FluxConstraints getConstraints();

	/**
	 * The stoichiometric matrix for this fluxome, using names of reactions and species as indices and the stoichiometric
	 * coefficients for the reactions as elements.
	 * 
	 * <p>
	 * The <code>SparseDoubleMatrix</code> implementation of this returned object must provide an efficient enumeration
	 * of its non-zero valued entries (via its iterator() method).
	 * </p>
	 * <p>
	 * Vector methods are allowed to return the same map instances or not, so changes to repeated calls respect values
	 * in this fluxome are not supported.
	 * 
	 * @return the stoichiometric matrix for this fluxome, using names of reactions and species as indices and the
	 *         stoichiometric coefficients for the reactions as elements.
	 */
	SparseDoubleMatrix<String, String> getStoichMatrix();

	/**
	 * Indicates whether <code>name</code> represents a reaction in the fluxome.
	 * 
	 * @param name
	 *            a name to check.
	 * @return <code>true</code> if <code>name</code> represents a reaction in the fluxome and <code>false</code>
	 *         otherwise.
	 */
	boolean isRxnName(String name);

	/**
	 * Indicates whether <code>name</code> represents an internal reaction.
	 * 
	 * @return <code>true</code> if <code>name</code> represents an internal reaction and <code>false</code> otherwise.
	 */
	boolean isInternalRxnName(String name);

	/**
	 * Indicates whether <code>name</code> represents an exchange reaction.
	 * 
	 * @return <code>true</code> if <code>name</code> represents an exchange reaction and <code>false</code> otherwise.
	 */
	boolean isExchangeRxnName(String name);

	/**
	 * Indicates whether the elements of <code>names</code> represent reactions in the fluxome.
	 * 
	 * @param names
	 *            the collection whose elements will be checked.
	 * @return <code>true</code> if the elements of <code>names</code> represent reactions in the fluxome and
	 *         <code>false</code> otherwise.
	 */
	boolean areRxnNames(Collection<String> names);

	/**
	 * Indicates whether <code>name</code> names a chemical species in this fluxome.
	 * 
	 * @param name
	 *            the name to be checked.
	 * @return <code>true</code> if <code>name</code> names a chemical species and <code>false</code> otherwise.
	 */
	boolean isSpecies(String name);

	/**
	 * Indicates whether <code>fluxes</code> is a valid flux vector (and thus, a valid phenotype) of this fluxome. This
	 * means that each species has zero metabolite balance, considering all coefficients of the fluxome.
	 * <p>
	 * Because of rounding errors, <code>fluxes</code> is only required to be <code>tolerance</code>-valid for this
	 * method to return <code>true</code>.
	 * 
	 * @param fluxes
	 *            the flux vector to be checked.
	 * @param tolerance
	 *            the absolute error tolerance to apply for rounding errors.
	 * @return <code>true</code> if <code>fluxes</code> is a valid flux vector for this fluxome and <code>false</code>
	 *         otherwise.
	 */
	boolean isFluxVector(Map<String, Double> fluxes, double tolerance);

	/**
	 * Indicates whether the input flux <code>constraint</code> is a valid flux constraint.
	 * 
	 * @param constraint
	 *            the flux constraint to check.
	 * @param rxnName
	 *            the name of the reaction the constraint applies to.
	 * @param maxConstraintValue
	 *            the value to be used when <code>constraint</code> is <code>null</code>,
	 * @return <code>true</code> if the input flux <code>constraint</code> is valid and <code>false</code> otherwise.
	 */
	boolean isValid(Interval constraint, String rxnName, double maxConstraintValue);

	/**
	 * Returns the amount of reactions involved in this fluxome.
	 * 
	 * @return the amount of reactions involved in this fluxome.
	 */
	int rxns();

	/**
	 * Returns the amount of internal reactions involved in this fluxome.
	 */
	int internalRxns();

	/**
	 * Returns the amount of exchange reactions involved in this fluxome.
	 */
	int exchangeRxns();

	/**
	 * Returns the amount of chemical species involved in this fluxome.
	 * 
	 * @return the amount of chemical species involved in this fluxome.
	 */
	int species();

	/**
	 * Returns the amount of specified constraints involved in this fluxome.
	 * 
	 * @return the amount of specified constraints involved in this fluxome.
	 */
	int addedConstraints();

	/**
	 * Returns a fluxome constructed from this fluxome, but changing the stored constraints by the input ones.
	 * 
	 * @param constraints
	 *            the new constraints of this fluxome.
	 * @param maxConstraintValue
	 *            the value to be used for non-finite constraints.
	 * @return a fluxome constructed from this fluxome, but changing the stored constraints by the input ones.
	 */
	Fluxome replaceConstraints(FluxConstraints constraints, double maxConstraintValue);
}
