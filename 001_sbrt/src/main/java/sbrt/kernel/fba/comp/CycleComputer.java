package sbrt.kernel.fba.comp;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * Computes an internal cycle basis for a fluxome, with the cycles keyed by reaction name in the
 * String dimension.
 */
public interface CycleComputer<F extends Fluxome> {
  /**
   * Calculate an internal basis of cycles for the given fluxome.
   * @param f the fluxome
   * @return the cycles
   */
  public SparseDoubleMatrix<?, String> getCycles(F f);
  
  /**
   * Get this computer's progress monitor.
   */
  public ProgressMonitor getProgress();
}
