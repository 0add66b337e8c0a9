/*
 * Treats two intervals as equivalent when a DoubleEquiv built with the given tolerance finds their
 * lower ends equivalent and their upper ends equivalent.
 */
package sbrt.kernel.math;

public class IntervalEquiv
  implements EquivTester<Interval>
{
  private final DoubleEquiv eqTester;
  
  public IntervalEquiv(double tolerance)
  {
    eqTester = new DoubleEquiv(tolerance);
  }
  
  public double getTolerance()
  {
    return eqTester.getTolerance();
  }
  
  public DoubleEquiv getDoubleTester()
  {
    return eqTester;
  }
  
  public boolean areEquiv(Interval value1, Interval value2)
  {
    // The upper ends are tested only when the lower ends match.
    if ((eqTester.areEquiv(value1.getLower(), value2.getLower())) && 
      (eqTester.areEquiv(value1.getUpper(), value2.getUpper()))) {
      return true;
    }
    return false;
  }
}
