/*
 * Finds the variables whose intervals differ between two maps by more than IntervalEquiv allows
 * for the given tolerance. Each is reported as a Diff holding the variable and both intervals.
 */
package sbrt.kernel.math;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class IntervalComparer {

  /**
   * Only keys of m1 that have a non-null interval in m2 are compared; keys found only in m2 are
   * ignored. Diffs come out in m1's iteration order.
   */
  public <V> Set<Diff<V>> getDiffs(Map<? extends V, Interval> m1, Map<? extends V, Interval> m2, double tolerance)
  {
    IntervalEquiv eqTester = new IntervalEquiv(tolerance);
    Set<Diff<V>> vars = new LinkedHashSet();
    for (Map.Entry<? extends V, Interval> e : m1.entrySet())
    {
      V variable = e.getKey();
      Interval a = (Interval)e.getValue();
      Interval b = (Interval)m2.get(variable);
      if (b != null) {
        if (!eqTester.areEquiv(a, b))
        {
          Diff<V> d = new Diff(variable, a, b);
          vars.add(d);
        }
      }
    }
    return vars;
  }
  
  public static class Diff<V>
  {
    private V variable;
    private Interval i1;
    private Interval i2;
    
    /**
     * The constructor is private, so only getDiffs creates Diff objects.
     */
    private Diff(V variable, Interval i1, Interval i2)
    {
      this.variable = variable;
      this.i1 = i1;
      this.i2 = i2;
    }
    
    public V getVariable()
    {
      return variable;
    }
    
    public Interval getInterval1()
    {
      return i1;
    }
    
    public Interval getInterval2()
    {
      return i2;
    }
  }
}
