package sbrt.kernel;

import sbrt.kernel.utilities.ProgressMonitor;

/**
 * A kernel process that can also be monitored for progress.
 * 
 * @param <R>
 *            the type of the elements to be computed.
 */
public interface MonitoredProcess<R> extends KernelProcess<R> {

	/**
	 * Returns a progress monitor for this process.
	 * 
	 * @return the progress monitor for this process.
	 */
	ProgressMonitor getProgress();
}
