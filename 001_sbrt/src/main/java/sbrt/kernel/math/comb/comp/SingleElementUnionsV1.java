/*
 * Enumerates the distinct sets formed by taking one element from each input set, keeping insertion
 * order. Empty input sets are rejected with IllegalArgumentException, while an empty collection
 * yields an empty set.
 */
package sbrt.kernel.math.comb.comp;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SingleElementUnionsV1
{
	public <E> Set<Set<E>> getSingletonSets(Set<E> set)
	{
		emptyCheck(set);
		
		Set<Set<E>> elements = 
			new LinkedHashSet<Set<E>>(set.size() + 1, 1);
		for(E element : set)
		{
			Set<E> singleton = Collections.singleton(element);
			elements.add(singleton);
		}
		return elements;
	}
	
	private void emptyCheck(Set<?> set)
	{
		if(set.isEmpty())
		{
			String s = "An empty set was provided.";
			throw new IllegalArgumentException(s);
		}
	}
	
	public <E> Set<Set<E>> getUnions(Collection<Set<E>> sets)
	{
		return useStubMethod(sets);
	}
	
	private <E> Set<Set<E>> useStubMethod(Collection<Set<E>> sets)
	{
		int n = sets.size();
		
		if(n == 0)
			return Collections.emptySet();
		if(n == 1)
			return getSingletonSets(sets.iterator().next());
		
		Iterator<Set<E>> i = sets.iterator();
		
		Set<E> s = i.next();
		Set<Set<E>> stubs = getSingletonSets(s);
		
		Set<Set<E>> newStubs = null;
		while(i.hasNext())
		{
			s = i.next();
			emptyCheck(s);
			
			int size1 = stubs.size() * s.size() + 1;
			newStubs = new LinkedHashSet<Set<E>>(size1, 1);
			// Each stub gains one element of the next set; an element already in the stub leaves
			// it unchanged, and equal results merge. Example: {a,b},{b,c} gives
			// {a,b},{b},{a,c},{b,c}.
			for(E element : s)
				for(Set<E> stub : stubs)
				{
					int size2 = stub.size() + 2;
					Set<E> newStub = 
						new LinkedHashSet<E>(size2, 1);
					// Copying is required because the starting singletons are immutable.
					newStub.addAll(stub);
					newStub.add(element);
					newStubs.add(newStub);
				}
			stubs = newStubs;
		}
		return stubs;
	}
}
