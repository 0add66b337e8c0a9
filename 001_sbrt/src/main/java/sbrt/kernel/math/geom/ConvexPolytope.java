/*
 * Contract for a convex region bounded by parallel-hyperplane pairs, reporting its variables,
 * dimension count and tolerance-based point membership.
 */
package sbrt.kernel.math.geom;

import java.util.Map;
import java.util.Set;

public interface ConvexPolytope<V>
{
	public Set<V> getVariables();
	
	public boolean isVariable(Object element);
	
	public Set<ParallelHyperplanes<V>> getBoundingPlanes();
	
	public boolean isWithin(Map<? extends V, Double> point, double tolerance);
	
	public int dimensions();
}
