/*
 * Results manager that keeps only the most recently added result; getResults returns null until
 * addData is first called.
 */
package sbrt.kernel.io;

public class SingleRm<R> extends AbstractResultsManager<R> {
	private R results;
	
	public SingleRm() {}
	
	public R getResults() {
		return results;
	}

	@SuppressWarnings("unchecked")
	public void addData(R results) {
		if (isClosed()) {
			throw new IllegalStateException("already closed");
		}
		
		this.results = (R) results;
	}
}
