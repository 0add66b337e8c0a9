/*
 * Base polynomial holding a finite constant term and deriving hashCode and toString from the terms
 * subclasses return through getTermArray.
 */
package sbrt.kernel.math;

import java.util.Arrays;
import java.util.HashSet;

public abstract class AbstractPolynomial<V> implements Polynomial<V> {
	
	private final double constant;
	
	public AbstractPolynomial(double constant) {
		checkConstant(constant);
		this.constant = constant;
	}
	
	public double getConstant() {
		return constant;
	}
	
	public int hashCode() {
		int result = 17;
		
		// The long product is narrowed to int, keeping only its low 32 bits.
		result = (int) (result * (37L * Double.doubleToLongBits(constant)));
		// Terms go through a HashSet, so the hash does not depend on term order.
		result *= 17 * new HashSet<Object>(Arrays.asList(getTermArray())).hashCode();
		
		return result;
	}
	
	/**
	 * For terms a and b with constant 2.0 this gives "a + b + (2.0)"; a zero constant is left out
	 * unless there are no terms, when "(0.0)" is returned.
	 */
	public String toString() {
		Term<V>[] terms = getTermArray();
		if (terms.length == 0) {
			return "(" + constant + ")";
		}
		
		// Only a starting capacity of 100 characters per term; the builder grows as needed.
		int size = terms.length * 100;
		StringBuilder s = new StringBuilder(size);
		for (int i=0; i<terms.length; ++i) {
			s.append(terms[i]);
			if (i < terms.length - 1) {
				s.append(" + ");
			}
		}
		
		if (Double.compare(constant, 0) != 0) {
			s.append(" + ");
			s.append("(" + constant + ")");
		}
		
		return s.toString();
	}
	
	/**
	 * Rejects NaN and both infinities; any finite value, including zero, is accepted.
	 */
	protected static void checkConstant(double constant) {
		if (Double.isInfinite(constant) || Double.isNaN(constant)) {
			throw new IllegalArgumentException(
				"The constant '" + constant + "' is invalid."
			);
		}
	}
}
