/*
 * Base contract for expressions over variables of type V: a constant part, the set of variables
 * used, membership tests, and substitution of numbers through plugInNumbers. Polynomial and
 * LinearComb narrow plugInNumbers to their own return types.
 */
package sbrt.kernel.math;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract interface MathExpr<V>
{
  public abstract double getConstant();
  
  public abstract MathExpr<V> plugInNumbers(Map<?, Double> variableValues);
  
  public abstract Set<V> getVariables();
  
  public abstract int variables();
  
  public abstract boolean hasVariable(Object variable);
  
  public abstract boolean hasVariables();
  
  public abstract boolean hasAllVariables(Collection<?> variables);
  
  public abstract int hashCode();
  
  public abstract boolean equals(Object o);
  
  public abstract String toString();
}
