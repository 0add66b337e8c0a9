package sbrt.kernel.io;

import java.util.ArrayList;
import java.util.List;

import sbrt.kernel.utilities.UnmodifiableList;

/**
 * This exception is thrown when two or more pieces of input (files, streams, etc.) are mutually exclusive or can't both be provided.
 */
public class ConflictingInputException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final UnmodifiableList<?> conflicts;
	
	public ConflictingInputException(List<?> conflicts) {
		super("conflicts: " + conflicts);
		
		// The list is copied, so later changes to the caller's list don't alter the stored
		// conflicts. A null list fails here.
		List<Object> temp = new ArrayList<Object>(conflicts.size());
		temp.addAll(conflicts);
		this.conflicts = new UnmodifiableList<Object>(temp);
	}
	
	public UnmodifiableList<?> getConflicts() {
		return conflicts;
	}
}
