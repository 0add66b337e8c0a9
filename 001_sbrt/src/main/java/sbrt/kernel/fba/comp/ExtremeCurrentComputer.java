package sbrt.kernel.fba.comp;

import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * Computes an ECM for an irreversible-reaction fluxome. getTotalOps gives the operation count
 * reported to the user. The two-argument getMatrix reports its progress into the given monitor.
 */
public interface ExtremeCurrentComputer {
  /**
   * Get an ECM for the given fluxome
   * @param f the fluxome
   * @return the ECM
   * @see #getMatrix(IrrevRxnFluxome, MutableProgressMonitor)
   */
  public SparseDoubleMatrix<?, String> getMatrix(IrrevRxnFluxome f);
  
  /**
   * Get an ECM for the given fluxome, like {@link
   * #getMatrix(IrrevRxnFluxome)}, but reporting progress to the given monitor.
   * @param f the fluxome
   * @param p where to update progress into
   * @return the ECM
   */
  public SparseDoubleMatrix<?, String> getMatrix(IrrevRxnFluxome f, MutableProgressMonitor p);
  
  /**
   * Get the number of operations to communicate to the user running this
   * computer for the given fluxome.
   * @param f the fluxome
   * @return the number of operations
   */
  public int getTotalOps(IrrevRxnFluxome f);
  
  /**
   * Get this computer's progress monitor.
   * @return the progress monitor
   */
  public ProgressMonitor getProgress();
}
