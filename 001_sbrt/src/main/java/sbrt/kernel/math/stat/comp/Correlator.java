/*
 * Computes a correlation between two vectors given as maps keyed by element, as collections or as
 * arrays. Each overload returns a result type that supplies the coefficient.
 */
package sbrt.kernel.math.stat.comp;

import java.util.Collection;
import java.util.Map;

public interface Correlator< V, T extends CorrResult > {

  public T corr(
      Map< ? extends V, Double > vect1,
      Map< ? extends V, Double > vect2 );

  public T corr( Collection< Double > vect1, Collection< Double > vect2 );

  public T corr( Double[] vect1, Double[] vect2 );

}
