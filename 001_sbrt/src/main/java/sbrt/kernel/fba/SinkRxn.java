/*
 * Irreversible exchange reaction that removes its one species into the surroundings; RxnComparer
 * treats a source of the same species as its reverse.
 */
package sbrt.kernel.fba;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;

public final class SinkRxn extends AbstractExchangeRxn
{
  public SinkRxn(String chemSpecies)
  { super(chemSpecies); }

  /**
   * The reactant side is only the species, with coefficient 1.0.
   */
  public LinearComb<String> getReactants()
  { return HashLinearComb.singleTerm(getSpecies(),1.0); }

  public boolean isReversible() { return false; }

  public String toString()
  { return getReactants() + " --> Surroundings"; }
}
