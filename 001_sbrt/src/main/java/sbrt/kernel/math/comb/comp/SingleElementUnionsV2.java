/*
 * Same enumeration as SingleElementUnionsV1, one element from each input set, but for two or more
 * sets each result is a sorted TreeSet held in a HashSet, so the outer order is unspecified. A
 * single set still yields ordered singletons.
 */
package sbrt.kernel.math.comb.comp;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class SingleElementUnionsV2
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
	
	/**
	 * The Comparable bound is what lets useStubMethod build TreeSets without a comparator.
	 */
	public <E extends Comparable<? super E>> Set<Set<E>> 
		getUnions(Collection<Set<E>> sets)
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
			
			newStubs = new HashSet<Set<E>>();
			for(E element : s)
				for(Set<E> stub : stubs)
				{
					Set<E> newStub = new TreeSet<E>();
					newStub.addAll(stub);
					newStub.add(element);
					// TreeSets compare equal to other sets by content, so duplicate unions still
					// merge.
					newStubs.add(newStub);
				}
			stubs = newStubs;
		}
		return stubs;
	}
}
