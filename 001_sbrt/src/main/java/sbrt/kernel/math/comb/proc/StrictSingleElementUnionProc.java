package sbrt.kernel.math.comb.proc;

import java.util.Collection;
import java.util.Set;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.comb.comp.StrictSingleElementUnions;

/**
 * Kernel process reporting only unions that take at most one element from each given set. setSets
 * must be called before run.
 */
public class StrictSingleElementUnionProc<E> implements KernelProcess<Set<Set<E>>>
{
	private final StrictSingleElementUnions seu =
		new StrictSingleElementUnions();
	private Collection<Set<E>> sets;
	
	/**
	 * Sets the sets from which the unions are to be enumerated by this kernel process.
	 * @param sets specifies all the sets from which the unions are to be enumerated.
	 */
	public void setSets(Collection<Set<E>> sets)
	{
		if(sets == null)
			throw new NullPointerException("'sets' cannot be null.");
		
		// Held by reference, so changes before run are used.
		this.sets = sets;
	}
	
	private void checkState()
	{
		if(sets == null)
		{
			String s = "A collection of sets was not provided.";
			throw new IllegalStateException(s);
		}
	}
	
	public void run(ResultsManager<Set<Set<E>>> resultsManager)
	{
		checkState();
		
		// Empty collection reports an empty set; an empty member set throws
		// IllegalArgumentException.
		Set<Set<E>> singleElementUnions = seu.getUnions(sets);
		resultsManager.addData(singleElementUnions);
	}
}
