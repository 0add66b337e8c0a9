/*
 * Restricts each map from a source to the keys that every map holds with a non-null value, then
 * passes the restricted copies to the results manager in input order. run throws
 * IllegalStateException until a source is set.
 */
package sbrt.kernel.math.algebra.proc;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;

public class VectorIntersection<K, V> implements KernelProcess<Map<K, V>>
{
	private Iterator<Map<K, V>> vectorSource;
	
	public void setVectorSource(Iterator<Map<K, V>> vectorSource)
	{
		if(vectorSource == null)
			throw new NullPointerException("'vectors' cannot be null.");
		
		this.vectorSource = vectorSource;
	}
	
	private void checkState()
	{
		if(vectorSource == null)
		{
			String s = "No vector source was provided.";
			throw new IllegalStateException(s);
		}
	}
	
	public void run(ResultsManager<Map<K, V>> resultsManager)
	{
		checkState();
		
		List<Map<K, V>> allVectors = getIntersections();
		for(Map<K, V> vector : allVectors)
			resultsManager.addData(vector);
	}
	
	/**
	 * Worked case: {a=1,b=2} then {b=3,c=4} gives shared keys {a,b}, then a drops out, the first
	 * copy is trimmed, and the result is [{b=2},{b=3}]. A source with no maps yields an empty
	 * list.
	 */
	private List<Map<K, V>> getIntersections()
	{
		List<Map<K, V>> allVectors = 
			new LinkedList<Map<K, V>>();
		Set<K> sharedVariables = new LinkedHashSet<K>();
		
		while(vectorSource.hasNext())
		{
			Map<K, V> vector = vectorSource.next();
			// the first vector defines the initial set of shared variables
			if(allVectors.isEmpty())
				sharedVariables.addAll(vector.keySet());
			int size = vector.size() + 1;
			Map<K, V> copy = new LinkedHashMap<K, V>(size, 1);
			boolean justifiableUpdate = false;
			for(Iterator<K> i = sharedVariables.iterator(); i.hasNext();)
			{
				K var = i.next();
				V value = vector.get(var);
				if(value == null)
				{
					i.remove();
					// Once no key is shared, no map can contribute, so the whole result is empty
					// and run adds nothing.
					if(sharedVariables.isEmpty())
						return Collections.emptyList();
					justifiableUpdate = true;
				}
				else
					copy.put(var, value);
			}
			if(justifiableUpdate)
				for(Map<K, V> m : allVectors)
					m.keySet().retainAll(sharedVariables);
			
			allVectors.add(copy);
		}
		return allVectors;
	}
}
