/*
 * Extends MathExpr with terms: a polynomial has a constant, a count of terms and an array of those
 * terms. Each Polynomial.Term has a coefficient, iterates over its variables and reports a power
 * for a given variable. plugInNumbers is narrowed here to return a Polynomial.
 */
package sbrt.kernel.math;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract interface Polynomial<V>
  extends MathExpr<V>
{
  public abstract Polynomial<V> plugInNumbers(Map<?, Double> variableValues);
  
  public abstract double getConstant();
  
  public abstract Polynomial.Term<V>[] getTermArray();
  
  public abstract int terms();
  
  public abstract int hashCode();
  
  public abstract boolean equals(Object o);
  
  public abstract String toString();
  
  public static abstract interface Term<V>
    extends Iterable<V>
  {
    public abstract double getCoefficient();
    
    public abstract Iterator<V> iterator();
    
    public abstract int power(Object variable);
    
    public abstract Set<V> getVariables();
    
    public abstract int variables();
    
    public abstract boolean hasVariable(Object variable);
    
    public abstract boolean hasAllVariables(Collection<?> variables);
    
    public abstract int hashCode();
    
    public abstract boolean equals(Object o);
    
    public abstract String toString();
  }
}
