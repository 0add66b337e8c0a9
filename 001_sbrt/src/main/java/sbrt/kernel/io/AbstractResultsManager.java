/*
 * Base results manager holding only a closed flag, which close sets permanently and checkState
 * turns into an IllegalStateException; breakPoint is a no-op by default.
 */
package sbrt.kernel.io;

// TODO subclasses should call checkState when appropriate
public abstract class AbstractResultsManager<R> implements ResultsManager<R> {
	private boolean closed;
	
	public AbstractResultsManager() {
		closed = false;
	}
	
	public void breakPoint() {}
	
	public void close() {
		closed = true;
	}
	
	public boolean isClosed() {
		return closed;
	}

	public String getName() {
		return "";
	}
	
	protected void checkState() {
		if (closed) {
			throw new IllegalStateException("Already closed.");
		}
	}
}
