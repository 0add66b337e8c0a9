package sbrt.kernel.math.geom;

import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.Util;

/**
 * Represents the set of hyperplanes defined by an equation of the form {@code 'k1*p1 + k2*p2 + ... + km*pm = r'} for the real numbers {@code r} within a closed interval 
 * {@code [a,b]}.
 */
public class ParallelHyperplanes<V>
{
	private final LinearComb<V> plane;
	private final Interval bounds;
	
	/**
	 * Both arguments are required.
	 */
	public ParallelHyperplanes(LinearComb<V> hyperplane, Interval bounds)
	{
		Util.nullCheck(hyperplane);
		Util.nullCheck(bounds);
		this.plane = hyperplane;
		this.bounds = bounds;
	}
	
	public LinearComb<V> getPlane()
	{
		return plane;
	}
	
	public Interval getBounds()
	{
		return bounds;
	}
	
	@Override
	public int hashCode()
	{
		// Built from the same two fields that equals compares, so equal objects hash equally.
		int result = 37;
		result *= bounds.hashCode();
		result *= plane.hashCode();
		return result;
	}
	
	@Override
	public String toString()
	{
		return plane + " = " + bounds; //$NON-NLS-1$
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		// Equality compares bounds and plane only; the type parameter is not checked.
		if(!(obj instanceof ParallelHyperplanes<?>))
			return false;
		
		ParallelHyperplanes<?> p = (ParallelHyperplanes<?>)obj;
		if(!bounds.equals(p.getBounds()))
			return false;
		if(!p.getPlane().equals(plane))
			return false;
		return true;
	}
}
