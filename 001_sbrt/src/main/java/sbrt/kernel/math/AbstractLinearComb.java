package sbrt.kernel.math;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The base of linear combinations. Two linear combinations are equal when they have the same
 * constant and the same terms, whatever the order of the terms and the zero cutoff.
 *
 * @param <V> the variable type
 */
public abstract class AbstractLinearComb<V> extends AbstractPolynomial<V> implements LinearComb<V> {

	private final double zeroCutoff;

	public AbstractLinearComb(double constant, double zeroCutoff) {
		super(constant);
		this.zeroCutoff = zeroCutoff;
	}

	public double getZeroCutoff() {
		return zeroCutoff;
	}

	public List<LinearComb.Term<V>> getTermList() {
		return Arrays.<LinearComb.Term<V>>asList(getTermArray());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LinearComb<?>)) {
			return false;
		}
		LinearComb<?> other = (LinearComb<?>) o;
		return Double.compare(getConstant(), other.getConstant()) == 0
			&& new HashSet<Object>(getTermList()).equals(new HashSet<Object>(other.getTermList()));
	}

	/**
	 * A term of a linear combination: a coefficient times one variable. A term without a
	 * coefficient has coefficient 1.
	 */
	public static class Term<V> implements LinearComb.Term<V> {

		private final double coefficient;
		private final V variable;

		public Term(double coefficient, V variable) {
			this(variable, coefficient);
		}

		public Term(V variable, double coefficient) {
			this.variable = variable;
			this.coefficient = coefficient;
		}

		public Term(V variable) {
			this(variable, 1.0);
		}

		public V getVariable() {
			return variable;
		}

		public double getCoefficient() {
			return coefficient;
		}

		public Iterator<V> iterator() {
			return getVariables().iterator();
		}

		public int power(Object variable) {
			return hasVariable(variable) ? 1 : 0;
		}

		public Set<V> getVariables() {
			return Collections.singleton(variable);
		}

		public int variables() {
			return 1;
		}

		public boolean hasVariable(Object variable) {
			return this.variable.equals(variable);
		}

		public boolean hasAllVariables(Collection<?> variables) {
			return getVariables().containsAll(variables);
		}

		@Override
		public int hashCode() {
			return 31 * variable.hashCode() + Double.hashCode(coefficient);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LinearComb.Term<?>)) {
				return false;
			}
			LinearComb.Term<?> t = (LinearComb.Term<?>) o;
			return variable.equals(t.getVariable()) && Double.compare(coefficient, t.getCoefficient()) == 0;
		}

		@Override
		public String toString() {
			return "(" + coefficient + ") " + variable;
		}
	}
}
