package sbrt.kernel;

import sbrt.kernel.io.ResultsManager;

/**
 * A process supported by the kernel.
 * 
 * @param <T>
 *            the type of the elements to be computed/returned.
 */
public interface KernelProcess<T> {

	/**
	 * Executes this process and outputs the values found into <code>results</code>. This process is responsible of
	 * closing <code>results</code> before returning.
	 * 
	 * @param results
	 *            the manager receiving the information found.
	 */
	public void run(ResultsManager<T> results);
}
