package sbrt.kernel.math.algebra;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MissingVariableException;
import sbrt.kernel.utilities.Util;

/**
 * This class represents the solution to a system of linear equations that are expressed as {@link LinearComb} with
 * floating point coefficients. The values of the variables in the linear combination are arbitrarly sized sets of
 * elementary objects with the criterion that they implement the method equals(Object).
 * 
 * @param <V> The variable type associated with this linear system solution.
 */
public class HashLinearSystemSolution<V> implements LinearSystemSolution<V> {
	/** The free variables (i.e. the ones that do not have equations to solve for them). */
	private final Set<V> freeVariables;
	/** The variables whose solutions are constant values. */
	private final Map<V,Double> constants;
	/** The fixed variables that are neither free nor constant. */
	private final Map<V, LinearComb<V>> fixedVariables;

	/**
	 * Pins every variable whose interval collapses to a single point to that value, then
	 * simplifies the solution around those values. The bounds must cover exactly the solution's
	 * variables.
	 */
	public static <V> LinearSystemSolution<V> simplify(LinearSystemSolution<V> solution, 
			Map<? extends V, Interval> variableBounds, double tolerance) {
		// Set equality ignores order, so a bounds map that misses a variable or adds an extra one
		// is rejected before any simplification.
		if(!variableBounds.keySet().equals(solution.getVariables())) {
			throw new IllegalArgumentException("The sets of variables don't match.");
		}
		Map<V,Double> variableValues = getFixedVariables(variableBounds);
		
		return solution.simplify(variableValues, tolerance);
	}
	/**
	 * Given a set of intervals (i.e. upper and lower limits respectively), this function finds the variables that have 
	 * the same upper and lower limits (i.e. degenerate intervals, fixed values, etc.) and provides a map with the 
	 * corresponding variable - value associations.
	 * 
	 * @param variableBounds A map from the variables to the intervals between which they can fall.
	 * 
	 * @return A map from the fixed variables to their corresponding values.
	 */
	private static <V> Map<V, Double> getFixedVariables(Map<? extends V, Interval> variableBounds) {
		// A capacity of size+1 with load factor 1 means filling the map with at most size entries
		// never triggers a rehash. The same sizing is used throughout this class.
		Map<V,Double> boundVars = new LinkedHashMap<V,Double>(variableBounds.size()+1, 1);
		for(Entry<? extends V, Interval> e: variableBounds.entrySet()) {
			Interval bounds = e.getValue();
			double upper = bounds.getUpper();
			double lower = bounds.getLower();
			// This is exact equality, so [2, 2] yields 2.0 but a nearly degenerate interval such
			// as [2, 2.0000001] is left unpinned.
			if(upper == lower) {
				boundVars.put(e.getKey(), lower);
			}
		}
		return boundVars;
	}
	/**
	 * The three collections are copied into fresh linked containers, so the caller's maps and sets
	 * can change afterwards without affecting this solution.
	 */
	private HashLinearSystemSolution(Set<V> freeVariables, 
			Map<V, Double> constants,
			Map<V, LinearComb<V>> fixedVariables) {
		this.freeVariables = new LinkedHashSet<V>(freeVariables.size()+1, 1);
		this.freeVariables.addAll(freeVariables);
		this.constants = new LinkedHashMap<V, Double>(constants.size()+1, 1);
		this.constants.putAll(constants);
		this.fixedVariables = new LinkedHashMap<V, LinearComb<V>>(fixedVariables.size()+1, 1);
		this.fixedVariables.putAll(fixedVariables);
	}
	/**
	 * Constructs a solution to a linear system from a set of equations.
	 * 
	 * @param solutions The equations to solve for the corresponding variable.
	 * 
	 */
	public HashLinearSystemSolution(Map<? extends V,? extends LinearComb<? extends V>> solutions) {
		// This must run first. The determine methods assume every right-hand variable is a key
		// whose equation is exactly v = v.
		checkSolution(solutions);
		// Example: {x: x, y: 2x+1, z: 3} gives free {x}, constants {z: 3} and fixed {y: 2x+1}.
		this.freeVariables = determineFreeVariables(solutions);
		this.constants = determineConstants(solutions);
		// This reads freeVariables, so that field must be assigned before this line.
		this.fixedVariables = determineFixedVariables(solutions, freeVariables);
	}
	private Set<V> determineFreeVariables(Map<? extends V,? extends LinearComb<? extends V>> solutions) {
		Set<V> freeVars = new LinkedHashSet<V>(solutions.size()+1, 1);		
		for(LinearComb<? extends V> sol: solutions.values()) {
			freeVars.addAll(sol.getVariables());
		}
		Set<V> result = new LinkedHashSet<V>(freeVars.size()+1, 1);
		result.addAll(freeVars);
		
		return result;
	}
	private Map<V, Double> determineConstants(Map<? extends V,? extends LinearComb<? extends V>> solutions) {
		Map<V, Double> constants = new LinkedHashMap<V, Double>(solutions.size()+1, 1);
		for(Entry<? extends V,? extends LinearComb<? extends V>> e: solutions.entrySet()) {
			LinearComb<? extends V> sol = e.getValue();
			// An equation with no variables, such as z = 3, becomes a constant.
			if(!sol.hasVariables()) {
				constants.put(e.getKey(), sol.getConstant());
			}
		}
		Map<V, Double> result = new LinkedHashMap<V, Double>(constants.size()+1, 1);
		result.putAll(constants);
		
		return result;
	}
	private Map<V, LinearComb<V>> determineFixedVariables(Map<? extends V,? extends LinearComb<? extends V>> solutions,
			Set<V> freeVariables) {
		Map<V, LinearComb<V>> fixedVars = new LinkedHashMap<V, LinearComb<V>>(solutions.size()+1, 1);
		
		for(Entry<? extends V,? extends LinearComb<? extends V>> e: solutions.entrySet()) {
			V variable = e.getKey();
			LinearComb<V> sol = (LinearComb<V>) e.getValue();
			// A free variable's own v = v equation has a variable but is excluded here, so the
			// three groups stay disjoint.
			if(sol.hasVariables() && !freeVariables.contains(variable)) {
				fixedVars.put(variable, sol);
			}
		}
		Map<V, LinearComb<V>> result = new LinkedHashMap<V, LinearComb<V>>(fixedVars.size()+1, 1);
		result.putAll(fixedVars);
		
		return result;
	}
	/**
	 * Every variable used on a right-hand side must itself be a key whose solution is exactly that variable
	 * (i.e. an equation of the form x = x), marking it as free.
	 */
	private void checkSolution(Map<? extends V,? extends LinearComb<? extends V>> solutions) {
		Set<? extends V> leftSideVars = solutions.keySet();
		for(V variable: leftSideVars) {
			// Null keys are rejected before any equation is inspected.
			if(variable == null){
				throw new NullPointerException("null variables are not allowed.");}
		}
		Set<V> rightSideVars = new LinkedHashSet<V>(leftSideVars.size()+1, 1);
		for(LinearComb<? extends V> sol: solutions.values()) {
			rightSideVars.addAll(sol.getVariables());
		}
		for(V rightSideVar: rightSideVars) {
			LinearComb<? extends V> sol = solutions.get(rightSideVar); 
			if(sol == null) {
				throw new IllegalArgumentException("The variable "+rightSideVar+
						" does not appear as a key in the provided map.");
			} else if(!(sol.variables() == 1 && 
					sol.hasVariable(rightSideVar) &&
					sol.getCoefficient(rightSideVar) == 1 &&
					sol.getConstant() == 0)) {
				throw new IllegalFreeVariableException(rightSideVar);
			}
		}
		rightSideVars.removeAll(leftSideVars);
		if(!rightSideVars.isEmpty()) {
			V missingVariable = rightSideVars.iterator().next();
			throw new MissingVariableException(missingVariable);
		}
	}
	@Override
	public int variables() {
		// This relies on free, constant and fixed variables being disjoint groups.
		return freeVariables()+fixedVariables();
	}
	@Override
	public int freeVariables() {
		return freeVariables.size();
	}
	@Override
	public int fixedVariables() {
		return constants.size()+fixedVariables.size();
	}
	@Override
	public Set<V> getVariables() {
		// The result is a new set, so callers may modify it. It lists constants first, then fixed,
		// then free variables.
		Set<V> variables = new LinkedHashSet<V>(variables()+1, 1);
		variables.addAll(constants.keySet());
		variables.addAll(fixedVariables.keySet());
		variables.addAll(freeVariables);
		
		return variables;
	}
	@Override
	public Set<V> getFreeVariables() {
		Set<V> freeVars = new LinkedHashSet<V>(freeVariables()+1, 1);
		freeVars.addAll(freeVariables);
		
		return freeVars;
	}
	/**
	 * Constructs a constant linear expression holding the value <code>constant</code>
	 * 
	 * @param constant A real constant to be cast as a linear expression.
	 * 
	 * @return The linear expression equivalent to <code>constant</code>
	 */
	private LinearComb<V> convertConstant(double constant) {
		List<LinearComb.Term<V>> terms = Collections.emptyList();
		return new HashLinearComb<V>(terms,constant,0);
	}
	/**
	 * Constructs a linear expression holding exactly one variable -- the one passed in as a paramater (all other
	 * attributes set to zero). This effectively turns a variable into a linear expression.
	 * 
	 * @param variable A variable that is to be cast as a linear expression.
	 * 
	 * @return A LinearComb representing the variable passed in with a coefficient of one.
	 */
	private <T extends V> LinearComb<T> convertVar(T variable) {
		final LinearComb.Term<T> term = new HashLinearComb.Term<T>(variable);
		final List<LinearComb.Term<T>> terms = Collections.singletonList(term);
		return new HashLinearComb<T>(terms,0,0);
	}
	@Override
	public LinearComb<V> getSolution(Object variable) {
		// A free variable comes back as the combination 1·v, and a constant comes back as a
		// combination with no terms.
		LinearComb<V> solution = fixedVariables.get(variable);
		if(solution != null) return solution;
		
		Double value = constants.get(variable);
		if(value != null) return convertConstant(value);
		
		if(freeVariables.contains(variable)){
			V freeVariable = (V) variable;
			return convertVar(freeVariable);
		} else {
			throw new IllegalArgumentException("The variable '"+variable+"' does not exist.");
		}
	}
	
	@Override
	public Map<V,LinearComb<V>> toMap() {
		// Every variable appears once. A free variable maps to itself (x -> x), the same shape the
		// public constructor expects for free variables.
		Map<V,LinearComb<V>> solutions = new LinkedHashMap<V, LinearComb<V>>(variables()+1, 1);
		solutions.putAll(fixedVariables);
		
		for(Entry<V,Double> e: constants.entrySet()) {
			solutions.put(e.getKey(), convertConstant(e.getValue()));
		} 
		for(V variable: freeVariables) {
			solutions.put(variable,convertVar(variable));
		}
		
		return solutions;
	}
	@Override
	public Map<V,Double> getSolutionVector(Map<?, Double> freeVariableValues) {
		// The keys must be exactly the free variables. Each value is then rejected if it is null,
		// infinite or NaN.
		if(!freeVariableValues.keySet().equals(freeVariables)) {
			throw new IllegalArgumentException("The keys are invalid.");
		}
		Map<V, Double> solutionVector = new LinkedHashMap<V, Double>(variables()+1, 1);
		for(Entry<?,Double> e: freeVariableValues.entrySet()) {
			Object freeVar = e.getKey();
			Double value = e.getValue();
			checkValue(freeVar, value);
			solutionVector.put((V) freeVar, value);
		}
		solutionVector.putAll(constants);
		for(Entry<V, LinearComb<V>> e: fixedVariables.entrySet()) {
			V variable = e.getKey();
			LinearComb<? extends V> sol = e.getValue();
			// Example: with y = 2x + 1 and x = 3, substituting gives the constant 7.
			double value = sol.plugInNumbers(freeVariableValues).getConstant();
			solutionVector.put(variable, value);
		}
		return solutionVector;
	}
	@Override
	public LinearSystemSolution<V> simplify(Map<?, Double> variableValues, double tolerance) {
		// The order of these checks matters. The tolerance is validated first, then each given
		// variable must exist with a finite value, then any given value for a constant must agree
		// with it within the tolerance.
		checkTolerance(tolerance);
		checkValues(variableValues);
		compareToConstants(variableValues, tolerance);
		
		Map<V, Double> newConstants = new LinkedHashMap<V, Double>(variables()+1, 1);
		Set<V> newFreeVars = new LinkedHashSet<V>(variables()+1, 1);
		Map<V, LinearComb<V>> newFixedVars = new LinkedHashMap<V, LinearComb<V>>(variables()+1, 1);
		
		newConstants.putAll((Map<? extends V, ? extends Double>) variableValues);
		// Stored constants overwrite the given values, so when a given value differs from a
		// constant within the tolerance, the stored value is the one kept.
		newConstants.putAll(constants);
		
		Map<V, LinearComb<V>> plugInResults = plugIntoFixedVariables(variableValues, tolerance);
		for(Entry<V, LinearComb<V>> e: plugInResults.entrySet()) {
			V variable = e.getKey();
			LinearComb<V> solution = e.getValue();
			if(solution.hasVariables()) {						//Variables, move to fixed variables.
				newFixedVars.put(variable, solution);
				// A variable given a value must end up without variables after plugging in;
				// otherwise it would be both constant and fixed.
				if(newConstants.containsKey(variable)) {
					throw new IllegalStateException("The value "+newConstants.get(variable)+" for "+variable+
							" was not plugged in properly. "+solution);
				}
			} else {											//No variables -> move to constants.
				newConstants.put(variable, solution.getConstant());
			}
		}
		
		// A free variable leaves this set either by being given a value (it becomes a constant) or
		// by being solved for during plug-in (it becomes fixed).
		newFreeVars.addAll(freeVariables);
		newFreeVars.removeAll(newConstants.keySet());
		newFreeVars.removeAll(newFixedVars.keySet());
		
		return new HashLinearSystemSolution<V>(newFreeVars, newConstants, newFixedVars);
	}
	/** Picks the variable whose coefficient magnitude is closest to one. */
	private V getVarToSolveFor(LinearComb<V> expression) {
		V closestVariable = null;
		double closestToOne = Double.POSITIVE_INFINITY;
		for(LinearComb.Term<V> t: expression) {
			// Example: coefficients 0.5, -1.2 and 3 give distances 0.5, 0.2 and 2, so the -1.2
			// term is picked. On a tie the first term is kept, and an expression with no terms
			// returns null.
			double difference = Math.abs(t.getCoefficient())-1; 
			if(Math.abs(difference) < closestToOne) {
				closestToOne = Math.abs(difference);
				closestVariable = t.getVariable();
			}
		}
		return closestVariable;
	}
	private Map<V, LinearComb<V>> plugIntoFixedVariables(Map<?,Double> variableValues,
			double tolerance) {
		Map<V, LinearComb<V>> fixedVars = new LinkedHashMap<V, LinearComb<V>>(fixedVariables.size()+1, 1);
		fixedVars.putAll(fixedVariables);
		
		// Known values are substituted into every fixed equation before any given value is solved
		// against.
		for(Entry<V, LinearComb<V>> e: fixedVars.entrySet()) {
			LinearComb<V> solution = e.getValue();
			e.setValue(solution.plugInNumbers(variableValues));
		}
		
		final Map<V,Double> fixedVarValues = 
				new LinkedHashMap<V,Double>((Map<? extends V, ? extends Double>) variableValues);
		// Only given values for fixed variables need reconciling here; the others were already
		// substituted above.
		fixedVarValues.keySet().retainAll(fixedVars.keySet());
		
		for(Entry<V,Double> e: fixedVarValues.entrySet()) {
			V var = e.getKey();
			Double value = e.getValue();
			// This is read from fixedVars on each pass, so it reflects the substitutions made for
			// earlier entries.
			LinearComb<V> solution = fixedVars.get(var);
			if(!solution.hasVariables()) {
				// A fully resolved equation can only be checked against the given value; a
				// mismatch throws IllegalArgumentException.
				compareConstants(var, solution.getConstant(), value, tolerance);
			} else {
				V arbitraryVar = getVarToSolveFor(solution);
				solution = solution.solveFor(arbitraryVar, value);
				// The chosen variable, previously free, now gets its own fixed equation.
				fixedVars.put(arbitraryVar, solution);
				
				// Substituting into every entry removes the chosen variable from all fixed
				// equations before the next given value is handled.
				for(Entry<V,LinearComb<V>> e2: fixedVars.entrySet()) {
					LinearComb<V> oldSol = e2.getValue();
					LinearComb<V> pluggedIn = oldSol.plugIn(arbitraryVar, solution);
					e2.setValue(pluggedIn);
				}
			}
		}
		
		return fixedVars;
	}
	/**
	 * Checks that the provided values are valid and that, for variables which are constants in this solution, they
	 * match the constant values. Throws an IllegalArgumentException if values do not match.
	 * 
	 * @param variableValues A set of variable - value pairs around which a linear system solution takes on constant 
	 * 			values.
	 * 
	 * @param tolerance The tolerance numeric comparisons are done to.
	 */
	private void compareToConstants(Map<?,Double> variableValues,
			double tolerance) {
		Map<?,Double> biggest = null;
		Map<?,Double> smallest = null;
		// Iterating the smaller map and looking up in the larger one compares only the variables
		// present in both. Values on the iterated side are validated even when they have no match.
		if(variableValues.size() > constants.size()) {
			biggest = variableValues;
			smallest = constants;
		} else {
			biggest = constants;
			smallest = variableValues;
		}
		for(Entry<?,Double> e: smallest.entrySet()) {
			Object variable = e.getKey();
			Double thisValue = e.getValue();
			checkValue(variable, thisValue);
			Double otherValue = biggest.get(variable);
			
			if(otherValue == null) continue;
			
			checkValue(variable,otherValue);
			compareConstants(variable,thisValue, otherValue,tolerance);
		}
	}
	private void compareConstants(Object variable, double v1, double v2, double tolerance) {
		if(!Util.equal(v1, v2, tolerance)) {
			throw new IllegalArgumentException("The provided value for the variable '"+variable+"' does not match it's"
					+" current value: "+v1+" != "+v2);
		}
	}
	/**
	 * Checks to see that all the variables in the provided point are actually variables and have correct values. If
	 * they are not, throws corresponding exceptions.
	 * 
	 * @param variableValues The variable - value pairs to check that they are actually valid variables in the system 
	 * 			with valid values (i.e. no Infinities or NaN's).
	 */
	private void checkValues(Map<?, Double> variableValues) {
		for(Entry<?,Double> e: variableValues.entrySet()) {
			Object variable = e.getKey();
			Double value = e.getValue();
			checkVariable(variable);
			checkValue(variable, value);
		}
	}
	@Override
	public boolean isVariable(Object obj) {
		if(freeVariables.contains(obj) || constants.containsKey(obj) || fixedVariables.containsKey(obj)){
			return true;
		} else {
			return false;
		}
	}
	private void checkVariable(Object variable) {
		if(!isVariable(variable)) {
			throw new IllegalArgumentException("The variable '"+variable+"' does not exist.");
		}
	}
	/**
	 * A variable absent from the vector yields null, which throws NullPointerException.
	 */
	private Double getValue(Object variable, Map<?,Double> vector) {
		Double value = vector.get(variable);
		checkValue(variable, value);
		return value;
	}
	private void checkTolerance(double x) {
		// Zero is an accepted tolerance; negative, infinite and NaN tolerances are rejected.
		if(x<0 || Double.isInfinite(x) || Double.isNaN(x)) throw new IllegalArgumentException("Invalid tolerance: "+x);
	}
	private void checkValue(Object variable, Double value) {
		if(value == null) throw new NullPointerException("No value was provided for the variable: "+variable);
		
		if(value.isInfinite() || value.isNaN()) {
			throw new IllegalArgumentException("The value '"+value+"' for the variable '"+variable+"' is invalid.");
		}
	}
	public boolean isSolutionVector(Map<?, Double> point, double tolerance) {
		checkTolerance(tolerance);
		// Map keys are distinct, so this size check plus checking that every key is a variable
		// means the point names each variable exactly once.
		if(point.size() != variables()) {
			throw new IllegalArgumentException("The point contains "+point.size()+" variables but the system contains "
				+variables()+" variables.");
		}
		for(Entry<?,Double> e: point.entrySet()) {
			checkVariable(e.getKey());
			checkValue(e.getKey(), e.getValue());
		}
		for(Entry<V, Double> e: constants.entrySet()) {
			V variable = e.getKey();
			double value = e.getValue();
			double pointValue = getValue(variable, point);
			
			if(!Util.equal(value, pointValue, tolerance)) return false;
		}
		// Fixed variables are recomputed from the point's own values and compared. Free variables
		// are only checked for validity.
		for(Entry<V,LinearComb<V>> e: fixedVariables.entrySet()) {
			V variable = e.getKey();
			LinearComb<? extends V> solution = e.getValue();
			double value = solution.plugInNumbers(point).getConstant();
			double pointValue = getValue(variable, point); 
			if(!Util.equal(value, pointValue, tolerance)) return false;
		}
		return true;
	}
}
