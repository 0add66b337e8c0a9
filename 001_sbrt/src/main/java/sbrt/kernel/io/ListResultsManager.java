/*
 * Results manager that keeps every added result in insertion order, exposing them through an
 * UnmodifiableIterator or a fresh copy.
 */
package sbrt.kernel.io;

import java.util.LinkedList;
import java.util.List;

import sbrt.kernel.utilities.UnmodifiableIterator;

public class ListResultsManager<R> extends AbstractResultsManager<R> implements Iterable<R> {
	private final List<R> results;
	
	public ListResultsManager() {
		results = new LinkedList<R>();
	}
	
	public UnmodifiableIterator<R> iterator() {
		return new UnmodifiableIterator<R>(results.iterator());
	}
	
	/**
	 * Returns a new LinkedList, so changes to it do not reach the stored results.
	 */
	public List<R> getResults() {
		return new LinkedList<R>(results);
	}

	/**
	 * Throws once close has been called.
	 */
	public void addData(R results) {
		if (isClosed()) {
			throw new IllegalStateException("already closed");
		}
		
		this.results.add(results);
	}
}
