/*
 * Keeps only those one-from-each-set unions that meet every input set in at most one element.
 */
package sbrt.kernel.math.comb.comp;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class StrictSingleElementUnions
{
	private final SingleElementUnionsV1 seu = new SingleElementUnionsV1();
	
	public <E> Set<Set<E>> getSingletonSets(Set<E> set)
	{
		return seu.getSingletonSets(set);
	}
	
	public <E> Set<Set<E>> getUnions(Collection<Set<E>> sets)
	{
		Set<Set<E>> unions = seu.getUnions(sets);
		Set<Set<E>> strictUnions = new LinkedHashSet<Set<E>>();
		for(Set<E> u : unions)
			if(containsOnlyOneElementFromEachSet(u, sets))
				strictUnions.add(u);
		return strictUnions;
	}
	
	/**
	 * Example: for {a,b},{b,c} the unions {a,b} and {b,c} each meet a set twice and are dropped,
	 * leaving {b} and {a,c}.
	 */
	private <E> boolean containsOnlyOneElementFromEachSet(Set<E> union, Collection<Set<E>> sets)
	{
		for(Set<E> s : sets)
		{
			Set<E> copy = new LinkedHashSet<E>(union.size() + 1, 1);
			copy.addAll(union);
			copy.retainAll(s);
			if(copy.size() > 1)
				return false;
		}
		return true;
	}
}
