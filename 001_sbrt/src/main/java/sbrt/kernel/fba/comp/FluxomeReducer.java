package sbrt.kernel.fba.comp;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * Interface describing semantics that facilitate reducing the given fluxome to
 * some size.
 */
public interface FluxomeReducer<T extends Fluxome> {

	/**
	 * Computes the reaction variability intervals, and computes network
	 * reduction on the given fluxome.
	 * @param fluxome the flux network
	 * @return a Fluxome representing the reduced network
	 */
	public T makeFluxome(T fluxome);

	/**
	 * Get the progress computing this network.
	 * @return the progress computing this network
	 */
	public ProgressMonitor getProgress();
}
