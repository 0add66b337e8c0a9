/*
 * Contract for a linear combination: a constant plus terms that each pair one variable with a
 * coefficient, with a zero cutoff for treating small coefficients as absent. add, multiply,
 * solveFor and the plugIn variants all return LinearComb results, and iteration yields the terms
 * one by one.
 */
package sbrt.kernel.math;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract interface LinearComb<V>
  extends Polynomial<V>, Iterable<LinearComb.Term<V>>
{
  public abstract double getZeroCutoff();
  
  /**
   * HashLinearComb returns 0.0 for a variable it does not hold.
   */
  public abstract double getCoefficient(Object variable);
  
  public abstract LinearComb<V> add(LinearComb<? extends V> expression);
  
  public abstract LinearComb<V> add(double constant);
  
  public abstract LinearComb<V> multiply(double constant);
  
  public abstract LinearComb<V> solveFor(Object variable, double rightHandSide);
  
  public abstract LinearComb<V> plugIn(Object variable, LinearComb<? extends V> expr);
  
  public abstract LinearComb<V> plugIn(Object variable, double value);
  
  public abstract LinearComb<V> plugInNumbers(Map<?, Double> variableValues);
  
  public abstract LinearComb<V> plugIn(Map<?, ? extends LinearComb<? extends V>> variableValues);
  
  public abstract LinearComb<V> plugIn(Map<?, Double> numbers, Map<?, ? extends LinearComb<? extends V>> linearCombs);
  
  public abstract List<LinearComb.Term<V>> getTermList();
  
  public abstract LinearComb.Term<V>[] getTermArray();
  
  public abstract Iterator<LinearComb.Term<V>> iterator();
  
  public abstract int hashCode();
  
  public abstract boolean equals(Object o);
  
  public abstract String toString();
  
  /**
   * Each term of a linear combination names its single variable through getVariable.
   */
  public static interface Term<V>
    extends Polynomial.Term<V>
  {
    public abstract V getVariable();
  }
}
