/*
 * Irreversible exchange reaction that supplies its one species from the surroundings; RxnComparer
 * treats a sink of the same species as its reverse.
 */
package sbrt.kernel.fba;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;

public final class SourceRxn extends AbstractExchangeRxn
{
  public SourceRxn(String chemSpecies)
  { super(chemSpecies); }

  /**
   * The product side is only the species, with coefficient 1.0.
   */
  public LinearComb<String> getProducts()
  { return HashLinearComb.singleTerm(getSpecies(),1.0); }

  public boolean isReversible() { return false; }

  public String toString()
  { return "Surroundings --> " + getProducts(); }
}
