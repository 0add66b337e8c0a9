/*
 * Immutable closed range of doubles whose ends may be infinite. The constructor rejects NaN, a
 * lower end of +∞, an upper end of -∞ and a lower end above the upper end. Membership tests can
 * widen the range by a tolerance, and equality compares both ends exactly.
 */
package sbrt.kernel.math;

import java.io.Serializable;

public final class Interval implements Serializable{
	
	private static final long serialVersionUID = 1L;

	  private final double lowerBound;
	  
	  private final double upperBound;
	  
	  public double getLower()
	  {
	    return lowerBound;
	  }
	  
	  public double getUpper()
	  {
	    return upperBound;
	  }
	  
	  public double getRange()
	  {
	    // Infinite when either end is infinite; the constructor's checks keep the result from
	    // being NaN.
	    return upperBound - lowerBound;
	  }
	  
	  public Interval(double lowerBound, double upperBound)
	  {
	    if ((Double.isNaN(lowerBound)) || (lowerBound == Double.POSITIVE_INFINITY)) {
	      throw new IllegalArgumentException("Invalid lower bound: " + lowerBound);
	    }
	    if ((Double.isNaN(upperBound)) || (upperBound == Double.NEGATIVE_INFINITY)) {
	      throw new IllegalArgumentException("Invalid upper bound: " + upperBound);
	    }
	    // Equal bounds are allowed and give a single-point interval of range 0. Reversed bounds
	    // raise IllegalBoundsException rather than IllegalArgumentException.
	    if (lowerBound > upperBound) {
	      throw new IllegalBoundsException(lowerBound, upperBound);
	    }
	    this.lowerBound = lowerBound;
	    this.upperBound = upperBound;
	  }
	  
	  public boolean isWithin(double value)
	  {
	    return isWithin(value, 0.0D);
	  }
	  
	  /**
	   * The tolerance widens both ends, so [0, 1] with tolerance 0.1 accepts 1.05. A negative
	   * tolerance narrows them.
	   */
	  public boolean isWithin(double value, double tolerance)
	  {
	    if (value < lowerBound - tolerance) {
	      return false;
	    }
	    if (value > upperBound + tolerance) {
	      return false;
	    }
	    return true;
	  }
	  
	  @Override
	  public boolean equals(Object o)
	  {
	    if (this == o) {
	      return true;
	    }
	    if (!(o instanceof Interval)) {
	      return false;
	    }
	    Interval c = (Interval)o;
	    // Double.compare treats 0.0 and -0.0 as different bounds.
	    if (Double.compare(lowerBound, c.getLower()) != 0) {
	      return false;
	    }
	    if (Double.compare(upperBound, c.getUpper()) != 0) {
	      return false;
	    }
	    return true;
	  }
	  
	  @Override
	  public int hashCode()
	  {
	    // Truncates each bound to int before the XOR, so [0.2, 0.7] hashes to 0. Equal intervals
	    // have equal bounds and therefore equal hashes.
	    return (int)lowerBound ^ (int)upperBound;
	  }
	  
	  @Override
	  public String toString()
	  {
	    StringBuffer s = new StringBuffer(100);
	    // Infinite ends get a parenthesis and finite ones a bracket, as in (-Infinity, 5.0].
	    if (Double.isInfinite(lowerBound)) {
	      s.append('(');
	    } else {
	      s.append('[');
	    }
	    s.append(toString(lowerBound) + ", " + toString(upperBound));
	    if (Double.isInfinite(upperBound)) {
	      s.append(')');
	    } else {
	      s.append(']');
	    }
	    return s.toString();
	  }
	  
	  private static String toString(double bound)
	  {
	    if (bound == Double.NEGATIVE_INFINITY) {
	      return "-Infinity";
	    }
	    if (bound == Double.POSITIVE_INFINITY) {
	      return "Infinity";
	    }
	    return Double.toString(bound);
	  }
   
}
