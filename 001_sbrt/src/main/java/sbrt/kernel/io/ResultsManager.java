package sbrt.kernel.io;

/**
 * An interface for controlling how results are handled by a procedure that produces results.
 * The underlying object should be thought to contain collected data or handlers for collected data.
 * 
 */
public interface ResultsManager<T> {
	public void addData(T data);
	/**
	 * Marks the end of one group of results, for example one interval's worth.
	 */
	void breakPoint();
	void close();
	boolean isClosed();
	String getName();
}
