/*
 * Turns a solved linear system into a convex region: each solved variable whose expression still
 * has free variables becomes a plane pair requiring that expression to stay inside the variable's
 * bounds. The constructor rejects zero-width or reversed intervals and gathers the variables of
 * all planes, and isWithin then tests a point one plane at a time.
 */
package sbrt.kernel.math.geom;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.HashLinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.utilities.UnmodifiableSet;

/**
 * A full-dimensional convex polytope described by a set of bounding {@link ParallelHyperplanes}.
 */
public class HashConvexPolytope<V> implements ConvexPolytope<V>
{
	public static <V> HashConvexPolytope<V> make(LinearSystemSolution<V> systemSolution, Map<? extends V, Interval> variableBounds, double tolerance)
	{
		LinearSystemSolution<V> simplified = 
			HashLinearSystemSolution.simplify(systemSolution, variableBounds, tolerance);
		Set<ParallelHyperplanes<V>> planes = 
			getBoundingPlanes(simplified, variableBounds);
		return new HashConvexPolytope<>(planes);
	}
	
	/**
	 * Variables solved to pure constants produce no plane, since their expressions constrain no
	 * free variable.
	 */
	private static <V> Set<ParallelHyperplanes<V>> getBoundingPlanes(LinearSystemSolution<V> solution, Map<? extends V, Interval> variableBounds)
	{
		Map<V, LinearComb<V>> solutions = solution.toMap();
		int size = solutions.size() + 1;
		Set<ParallelHyperplanes<V>> planes = 
			new LinkedHashSet<>(size, 1);
		for(Map.Entry<V, LinearComb<V>> e : solutions.entrySet())
		{
			V variable = e.getKey();
			LinearComb<V> sol = e.getValue();
			if(sol.hasVariables())
			{
				Interval bounds = variableBounds.get(variable);
				ParallelHyperplanes<V> p = 
					getPlane(sol, bounds);
				planes.add(p);
			}
		}
		return planes;
	}
	
	// Moves the constant term of the solution into the bounds of the plane.
	private static <V> ParallelHyperplanes<V> getPlane(LinearComb<V> solution, Interval bounds)
	{
		// Example: x = 2y + 3 with x in [0,10] becomes 2y in [-3,7], subtracting the constant from
		// both bounds so the plane's expression has no constant term.
		double constant = solution.getConstant();
		if(constant == 0)
			return new ParallelHyperplanes<>(solution, bounds);
		
		double lower = bounds.getLower(), upper = bounds.getUpper();
		bounds = new Interval(lower - constant, upper - constant);
		// The rebuilt expression keeps the original terms and zero cutoff, with constant zero.
		solution = 
			new HashLinearComb<>(solution.getTermList(), 0, solution.getZeroCutoff());
		return new ParallelHyperplanes<>(solution, bounds);
	}
	
	private final UnmodifiableSet<ParallelHyperplanes<V>> planes;
	private final UnmodifiableSet<V> variables;
	
	/**
	 * Duplicate planes collapse, and variables are kept in the order they first appear across the
	 * planes.
	 */
	public HashConvexPolytope(Set<ParallelHyperplanes<V>> boundingPlanes)
	{
		int size = boundingPlanes.size() + 1;
		Set<V> tempVariables = 
			new LinkedHashSet<>(size, 1);
		Set<ParallelHyperplanes<V>> tempPlanes = 
			new LinkedHashSet<>(size, 1);
		for(ParallelHyperplanes<V> planes : boundingPlanes)
		{
			Interval interval = planes.getBounds();
			if(rangeIsZero(interval))
			{
				String s = "The interval in '" + planes + "' is not allowed. " +
					"The polytope must be full-dimensional.";
				throw new IllegalArgumentException(s);
			}
			tempPlanes.add(planes);
			tempVariables.addAll(planes.getPlane().getVariables());
		}
		this.variables = 
			new UnmodifiableSet<>(tempVariables);
		this.planes = new UnmodifiableSet<>(tempPlanes);
	}
	
	private boolean rangeIsZero(Interval interval)
	{
		// Since Double.MIN_VALUE is the smallest positive double, this holds only when upper minus
		// lower is zero or negative.
		if(interval.getUpper() - interval.getLower() < Double.MIN_VALUE)
			return true;
		return false;
	}
	
	@Override
	public UnmodifiableSet<V> getVariables()
	{
		return variables;
	}
	
	@Override
	public boolean isVariable(Object variable)
	{
		return variables.contains(variable);
	}
	
	@Override
	public UnmodifiableSet<ParallelHyperplanes<V>> getBoundingPlanes()
	{
		return planes;
	}
	
	/**
	 * Counts distinct variables across all planes, not planes.
	 */
	@Override
	public int dimensions()
	{
		return variables.size();
	}
	
	/**
	 * Returns false at the first violated plane, so a missing coordinate in a later plane may go
	 * unreported; with no planes every point is within.
	 */
	@Override
	public boolean isWithin(Map<? extends V, Double> point, double tolerance)
	{
		for(ParallelHyperplanes<V> p : planes)
		{
			LinearComb<V> plane = 
				p.getPlane().plugInNumbers(point);
			if(plane.hasVariables())
			{
				String s = 
					"The provided point does not contain values for " +
					"all the variables in this convex polytope.";
				throw new IllegalArgumentException(s);
			}
			Interval bounds = p.getBounds();
			if(!bounds.isWithin(plane.getConstant(), tolerance))
				return false;
		}
		return true;
	}
}
