/*
 * Holds the mean and standard deviation of a normal distribution and rejects NaN or infinite
 * values at construction. The variance is derived by squaring the standard deviation.
 */
package sbrt.kernel.math.stat;

class NormalDist {

  private final double average;
  private final double stdev;

  //****************************************************************************

  public NormalDist( final double average, final double stdev ) {
    if ( !isValid( average ) ) {
      String s = "Invalid average: " + average;
      throw new IllegalArgumentException( s );
    }

    // Only finiteness is checked, so a zero or negative stdev is accepted.
    if ( !isValid( stdev ) ) {
      String s = "Invalid stdev: " + stdev;
      throw new IllegalArgumentException( s );
    }

    this.average = average;
    this.stdev = stdev;
  }

  //****************************************************************************

  private boolean isValid( final double x ) {
    if ( Double.isInfinite( x ) || Double.isNaN( x ) ) {
      return false;
    }

    return true;
  }

  //****************************************************************************

  public double getMean() {
    return average;
  }

  //****************************************************************************

  public double getStdev() {
    return stdev;
  }

  //****************************************************************************

  public double getVariance() {
    // Squares the stored value, so a stdev of 3 gives 9, and -2 gives 4.
    return stdev * stdev;
  }

}
