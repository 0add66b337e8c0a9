/*
 * Result of a Correlator computation, which exposes the correlation coefficient through getCoeff.
 */
package sbrt.kernel.math.stat.comp;

public interface CorrResult {

  public double getCoeff();

}
