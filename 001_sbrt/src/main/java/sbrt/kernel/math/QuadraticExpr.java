/*
 * Adds no members to Polynomial or Polynomial.Term.
 */
package sbrt.kernel.math;

public abstract interface QuadraticExpr<V>
  extends Polynomial<V>
{
  public static abstract interface Term<V>
    extends Polynomial.Term<V>
  {}
}
