/*
 * Represents a linear expression c + Σ aᵢ·vᵢ as an insertion-ordered map from variable to
 * coefficient, with the constant and zero cutoff kept by AbstractLinearComb. Every operation
 * builds a fresh map and hands it to the private constructor, which takes ownership and drops
 * coefficients whose magnitude is at most the cutoff. The substitution methods are built from
 * plugIn(variable, value), multiply and add, and each result keeps the receiver's cutoff. Some
 * operations return the receiver itself when nothing would change, such as plugIn on an absent
 * variable or multiply by 1.
 */
package sbrt.kernel.math;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sbrt.kernel.utilities.Util;

public final class HashLinearComb<V> extends AbstractLinearComb<V> {
	
	/**
	 * Declared as HashMap, but every constructor call in this class supplies a LinkedHashMap, so
	 * terms iterate in insertion order; no method shown changes it after construction.
	 */
	private final HashMap<V, Double> terms;
	
	public HashLinearComb(LinearComb.Term<? extends V>[] terms, double constant, double zeroCutoff) {
		// The cast selects the collection constructor rather than this one.
		this((Collection<? extends LinearComb.Term<? extends V>>) Arrays.asList(terms), constant, zeroCutoff);
	}
	
	/**
	 * Keeps the input order of the terms. A term is stored only when its coefficient's magnitude
	 * exceeds zeroCutoff, so with cutoff 0 a term such as x3 with 0.0 is left out. A variable that
	 * is already stored raises IllegalArgumentException.
	 */
	public HashLinearComb(Collection<? extends LinearComb.Term<? extends V>> terms, double constant, double zeroCutoff) {
		super(constant, zeroCutoff);
		int size = terms.size() + 1;
		// A capacity of one more than the term count with load factor 1 lets every term fit
		// without resizing.
		this.terms = new LinkedHashMap<V, Double>(size, 1f);
		for(LinearComb.Term<? extends V> term : terms) {
			V variable = term.getVariable();
			double coefficient = term.getCoefficient();
			if(this.terms.containsKey(variable)) {
				String s = "The variable '" + variable + "' occurs more than once in the list of terms: " + terms;
				throw new IllegalArgumentException(s);
			}else
			if(Math.abs(coefficient) > zeroCutoff) {
				this.terms.put(variable, coefficient);
			}
		}
	}
	
	/**
	 * Takes the given map without copying it and removes entries from it, so each caller must pass
	 * a map built just for this object.
	 */
	private HashLinearComb(HashMap<V, Double> terms, double constant, double zeroCutoff) {
		super(constant, zeroCutoff);
		Util.nullCheck(terms);
		this.terms = terms;
		// drop every term whose coefficient is within the zero cutoff
		for(Set<Map.Entry<V, Double>> entries = terms.entrySet(); ; ) {
			Iterator<Map.Entry<V, Double>> i = entries.iterator();
			for(; i.hasNext(); ) {
				Map.Entry<V, Double> e = i.next();
				double abs = Math.abs(e.getValue().doubleValue());
				// Uses the same boundary as the public constructor: a magnitude equal to the
				// cutoff is dropped.
				if(Double.compare(abs, zeroCutoff) <= 0) {
					i.remove();
				}
			}
			break;
		}
	}
	
	/**
	 * Builds a new array of new Term objects in insertion order on each call, so changes to the
	 * array do not reach this combination.
	 */
	public HashLinearComb.Term<V>[] getTermArray() {
		HashLinearComb.Term[] array = new HashLinearComb.Term[terms.size()];
		int index = 0;
		for(java.util.Map.Entry<V, Double> e : terms.entrySet()) {
			array[index++] = new HashLinearComb.Term(e.getKey(), e.getValue().doubleValue());
		}
		return array;
	}
	
	public int terms() {
		return terms.size();
	}
	
	/**
	 * Substitutes the entries one after another in the map's iteration order, so a variable
	 * brought in by one expression can be replaced by a later entry: with {x1 → y, y → 2·z} in
	 * that order, x1 becomes y and then 2·z.
	 */
	public HashLinearComb<V> plugIn(Map<?, ? extends LinearComb<? extends V>> variableValues) {
		HashLinearComb<V> temp = this;
		for(Map.Entry<?, ? extends LinearComb<? extends V>> e : variableValues.entrySet()) {
			temp = temp.plugIn(e.getKey(), e.getValue());
		}
		
		return temp;
	}
	
	/**
	 * Plugs the numbers into this combination first, then into each expression before it is
	 * substituted, so the numeric values also reach variables that appear only inside those
	 * expressions.
	 */
	public HashLinearComb<V> plugIn(Map<?, Double> numbers, Map<?, ? extends LinearComb<? extends V>> linearCombs) {
		HashLinearComb<V> temp = plugInNumbers(numbers);
		for(Map.Entry<?, ? extends LinearComb<? extends V>> e : linearCombs.entrySet()) {
			Object variable = e.getKey();
			LinearComb<? extends V> exp = e.getValue();
			LinearComb<? extends V> simplified = exp.plugInNumbers(numbers);
			temp = temp.plugIn(variable, simplified);
		}
		
		return temp;
	}
	
	/**
	 * Moves every variable that has a non-null value into the constant and keeps the rest as
	 * terms. Example: 9 + x1 + 10·x2 with {x2: 0.5} gives 14 + x1. Keys missing from the map, or
	 * mapped to null, stay as terms.
	 */
	public HashLinearComb<V> plugInNumbers(Map<?, Double> variableValues) {
		List<LinearComb.Term<V>> newTerms = new LinkedList<LinearComb.Term<V>>();
		double constant = getConstant();
		for(Map.Entry<V, Double> e : terms.entrySet()) {
			V variable = e.getKey();
			Double coeff = e.getValue();
			Double value = variableValues.get(variable);
			if(value == null) {
				newTerms.add(new HashLinearComb.Term(variable, coeff.doubleValue()));
			}else {
				// checkConstant is applied only to values that are actually used.
				checkConstant(value);
				constant += coeff.doubleValue() * value.doubleValue();
			}
		}
		
		return new HashLinearComb(newTerms, constant, getZeroCutoff());
	}
	
	/**
	 * An absent variable has coefficient 0 and returns this unchanged. Otherwise its term is
	 * removed and coeff·value is added to the constant: 9 + x1 + 10·x2 with x2 = 2 gives 29 + x1.
	 */
	public HashLinearComb<V> plugIn(Object variable, double value) {
		checkConstant(value);
		double coeff = getCoefficient(variable);
		if(Double.compare(coeff, 0.0D) == 0) {
			return this;
		}else {
			double constant = getConstant() + coeff * value;
			int size = terms.size();
			// The copy leaves the receiver's map untouched; the private constructor takes
			// ownership of the copy.
			HashMap<V, Double> newTerms = new LinkedHashMap<V, Double>(size);
			newTerms.putAll(terms);
			newTerms.remove(variable);
			return new HashLinearComb(newTerms, constant, getZeroCutoff());
		}
	}
	
	/**
	 * Replaces the variable by coeff·expr: plugIn(variable, 0.0) first removes its term, and then
	 * the scaled expression is added. If expr itself contains the variable, that variable is
	 * present again in the result.
	 */
	public HashLinearComb<V> plugIn(Object variable, LinearComb<? extends V> expr) {
		double coeff = getCoefficient(variable);
		if(Double.compare(coeff, 0.0D) == 0) {
			return this;
		}else {
			expr = expr.multiply(coeff);
			HashLinearComb<V> result = plugIn(variable, 0.0D);
			// add sums the coefficients of shared variables, and the result keeps this
			// combination's zero cutoff.
			result = result.add(expr);
			return result;
		}
	}
	
	/**
	 * An absent variable reports 0.0, which plugIn and solveFor treat as not present.
	 */
	public double getCoefficient(Object variable) {
		Double coeff = terms.get(variable);
		return coeff != null ? coeff.doubleValue() : 0.0D;
	}
	
	/**
	 * Solves this = rightHandSide for the variable. From c + a·x + Σbᵢ·yᵢ = r it gives x = -c/a +
	 * r/a + Σ(-bᵢ/a)·yᵢ. Example: 9 + x1 + 10·x2 = 0 solved for x1 gives -9 - 10·x2. An absent
	 * variable throws IllegalArgumentException.
	 */
	public HashLinearComb<V> solveFor(Object variable, double rightHandSide) {
		checkConstant(rightHandSide);
		double coeff = getCoefficient(variable);
		if(Double.compare(coeff, 0.0D) == 0) {
			String message = "The variable '" + variable + "' does not exist in: " + this;
			throw new IllegalArgumentException(message);
		}
		int size = terms.size() + 1;
		HashMap<V, Double> newTerms = new LinkedHashMap<V, Double>(size, 1.0F);
		newTerms.putAll(terms);
		newTerms.remove(variable);
		double multiplier = -1D / coeff;
		for(Map.Entry<V, Double> e : newTerms.entrySet()) {
			double newCoeff = multiplier * e.getValue().doubleValue();
			// setValue writes into newTerms in place; newTerms is a copy, so the receiver's map
			// does not change.
			e.setValue(newCoeff);
		}
		
		double constant = getConstant() * multiplier + rightHandSide / coeff;
		return new HashLinearComb(newTerms, constant, getZeroCutoff());
	}
	
	/**
	 * Only the constant changes; the terms are copied so the new combination owns its own map.
	 */
	public HashLinearComb<V> add(double constant) {
		checkConstant(constant);
		double c = getConstant() + constant;
		int size = terms.size() + 1;
		HashMap<V, Double> map = new LinkedHashMap<V, Double>(size, 1.0F);
		map.putAll(terms);
		return new HashLinearComb(map, c, getZeroCutoff());
	}
	
	/**
	 * Starts from this combination's terms and adds each term of expression to the receiver's
	 * coefficient, using 0.0 when the receiver lacks the variable. Sums that cancel to within the
	 * cutoff are dropped by the private constructor: 2·x plus -2·x leaves no x term.
	 */
	public HashLinearComb<V> add(LinearComb<? extends V> expression) {
		int size = (terms() + expression.terms()) + 1;
		HashMap<V, Double> newTerms = new LinkedHashMap<V, Double>(size, 1.0F);
		newTerms.putAll(terms);
		for(LinearComb.Term<? extends V> t : expression) {
			V var = t.getVariable();
			double coeff = t.getCoefficient();
			double thisCoeff = getCoefficient(var);
			newTerms.put(var, coeff + thisCoeff);
		}
		
		double constant = getConstant() + expression.getConstant();
		return new HashLinearComb(newTerms, constant, getZeroCutoff());
	}
	
	/**
	 * A factor of 1 returns this, and 0 returns an empty combination with constant 0. Any other
	 * factor scales every coefficient and the constant, and scaled coefficients that fall to the
	 * cutoff or below are dropped.
	 */
	public HashLinearComb<V> multiply(double constant) {
		checkConstant(constant);
		if(Double.compare(constant, 1.0D) == 0) {
			return this;
		}
		if(Double.compare(constant, 0.0D) == 0) {
			List<LinearComb.Term<V>> empty = Collections.emptyList();
			return new HashLinearComb(empty, 0.0D, getZeroCutoff());
		} else{
			int size = terms.size() + 1;
			HashMap<V, Double> newTerms = new LinkedHashMap<V, Double>(size, 1.0F);
			for(Map.Entry<V, Double> entry : terms.entrySet()) {
				double coeff = entry.getValue().doubleValue() * constant;
				newTerms.put(entry.getKey(), coeff);
			}
			
			double c = getConstant() * constant;
			return new HashLinearComb(newTerms, c, getZeroCutoff());
		}
	}
	
	/**
	 * Returns a new insertion-ordered set, so callers may change it without affecting this
	 * combination.
	 */
	public Set<V> getVariables() {
		int size = terms.size() + 1;
		Set<V> s = new LinkedHashSet<V>(size, 1.0F);
		s.addAll(terms.keySet());
		return s;
	}
	
	public boolean hasVariables() {
		return !terms.isEmpty();
	}
	
	public boolean hasAllVariables(Collection<?> variables) {
		// Returns true for an empty collection.
		return terms.keySet().containsAll(variables);
	}
	
	public boolean hasVariable(Object variable) {
		// A stored coefficient is never null, so a non-null lookup means the variable is present.
		if(terms.get(variable) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Equal to terms(), because each term holds exactly one variable.
	 */
	public int variables() {
		return terms.size();
	}

	@Override
	public Iterator<LinearComb.Term<V>> iterator() {
		// Wraps the live entry iterator. Each call to next builds a new Term, and remove is
		// refused so the map cannot change through the iterator.
		final Iterator<Map.Entry<V, Double>> i = terms.entrySet().iterator();
		return new Iterator<LinearComb.Term<V>>() {
			public LinearComb.Term<V> next() {
				Map.Entry<V, Double> e = i.next();
				return new HashLinearComb.Term<V>(e.getKey(), e.getValue().doubleValue());
			}
			
			public boolean hasNext() {
				return i.hasNext();
			}
			
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
		};
	}
	
	/**
	 * Uses a cutoff of 0 and a constant of 0, so a coefficient of 0.0 yields a combination with no
	 * terms.
	 */
	public static <V> HashLinearComb<V> singleTerm(V variable, double coefficient) {
		return singleTerm(variable, coefficient, 0.0D);
	}
	
	public static <V> HashLinearComb<V> singleTerm(V variable, double coefficient, double zeroCutoff) {
		HashLinearComb.Term<V> t = new HashLinearComb.Term<V>(variable, coefficient);
		List<HashLinearComb.Term<V>> terms = Collections.singletonList(t);
		return new HashLinearComb(terms, 0.0D, zeroCutoff);
	}
	
	public static <V> HashLinearComb<V> singleTerm(double coefficient, V variable) {
		return singleTerm(variable, coefficient);
	}
	
	public static <V> HashLinearComb<V> singleTerm(V variable) {
		return singleTerm(variable, 1.0D);
	}
	
	public static <V> HashLinearComb<V> singleTerm(LinearComb.Term<V> term) {
		return singleTerm(term.getCoefficient(), term.getVariable());
	}


	public static class Term<V> extends AbstractLinearComb.Term<V> {

		public Term(double coefficient, V variable) {
			super(coefficient, variable);
		}
	
		public Term(V variable, double coefficient) {
			super(variable, coefficient);
		}
	
		public Term(V variable) {
			super(variable);
		}
		
	}
	
	/**
	 * Demonstration: builds 9 + x1 + 10·x2 + 5·x4 + 3.3·x5 + 50.2·x6, with x3 dropped for its 0.0
	 * coefficient. It then plugs in zeros, solves for each variable, and substitutes linB for x1.
	 */
	public static void main(String[] args) {
		HashLinearComb.Term termsA[] = {
		new HashLinearComb.Term("x1", 1.0D), new HashLinearComb.Term("x2", 10D), new HashLinearComb.Term("x3", 0.0D), new HashLinearComb.Term("x4", 5D), new HashLinearComb.Term("x5", 3.3D), new HashLinearComb.Term("x6", 50.2D)
		};
		LinearComb linA = new HashLinearComb(termsA, 9D, 0.0D);
		System.out.println(linA);
		Map numbers = new TreeMap();
		numbers.put("x1", Double.valueOf(0.0D));
		numbers.put("x2", Double.valueOf(0.0D));
		numbers.put("x3", Double.valueOf(0.0D));
		numbers.put("x4", Double.valueOf(0.0D));
		numbers.put("x5", Double.valueOf(0.0D));
		numbers.put("x6", Double.valueOf(0.0D));
		// Setting every variable to 0 leaves only the constant 9.
		System.out.println(linA.plugInNumbers(numbers));
		// With a right side of 0 this gives x1 = -9 - 10·x2 - 5·x4 - 3.3·x5 - 50.2·x6.
		System.out.println((new StringBuilder("x1 = ")).append(linA.solveFor("x1", 0.0D)).toString());
		System.out.println((new StringBuilder("x2 = ")).append(linA.solveFor("x2", 0.0D)).toString());
		System.out.println((new StringBuilder("x4 = ")).append(linA.solveFor("x4", 0.0D)).toString());
		System.out.println((new StringBuilder("x5 = ")).append(linA.solveFor("x5", 0.0D)).toString());
		System.out.println((new StringBuilder("x6 = ")).append(linA.solveFor("x6", 0.0D)).toString());
		HashLinearComb.Term termsB[] = {
		new HashLinearComb.Term("x2", 1.0D), new HashLinearComb.Term("x3", 1.0D), new HashLinearComb.Term("x4", 1.0D), new HashLinearComb.Term("x5", 1.1D), new HashLinearComb.Term("x6", 1.0D)
		};
		LinearComb linB = new HashLinearComb(termsB, -1D, 0.0D);
		System.out.println(linB);
		Map m = Collections.singletonMap("x1", linB);
		// Substituting x1 = linB gives a constant of 9 - 1 = 8 and coefficients x2 11, x4 6, x5
		// 4.4, x6 51.2 and x3 1 (up to floating-point rounding); x3 comes back because linB holds
		// it.
		System.out.println(linA.plugIn(m));
	}

}
