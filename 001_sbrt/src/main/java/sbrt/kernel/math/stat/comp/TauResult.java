package sbrt.kernel.math.stat.comp;

/**
 * Wraps numeric information about a Kendall's tau test,
 * <code>tau</code>,  its asymptotic Z-approximation,
 * and the number of observations <code> n</code>.
 */
public class TauResult implements CorrResult {

   private final double statistic;
   private final double zApprox;
   private final int n;

   /**
    * Create a result object for Kendall's tau.
    *
    * @param statistic The concordance statistic.
    *
    * @param zApproximation The Z-approximation for the
    * statistic (see {@link KendallTau#getApproxZ(double[], double[])}).
    *
    * @param n The number of pairs of objects being
    * considered for Kendall's tau.
    *
    * @see KendallTau#corr(double[], double[])
    * @see KendallTau#getTau(double[], double[])
    */
   public TauResult(double statistic, double zApproximation, int n) {
      this.statistic = statistic;
      this.zApprox = zApproximation;
      this.n = n;
   }

   public double getCoeff() {
      return statistic;
   }

   public double getApproxZ() {
      return zApprox;
   }

   public int getN() {
      return n;
   }

   @Override
   public String toString() {
      return  "statistic=" + statistic + ",Z=" + zApprox +
              ",n=" + n;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;

      if (!(obj instanceof TauResult))
         return false;

      TauResult cr = (TauResult) obj;

      if (this.n != cr.getN())
         return false;

      if (Double.compare(this.statistic, cr.getCoeff()) != 0)
         return false;

      // Double.compare lets two NaN Z values match.
      if (Double.compare(this.zApprox, cr.getApproxZ()) != 0)
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      // * binds tighter than ^, so this is (n * (int) statistic) ^ (int) zApprox. A tau strictly
      // between -1 and 1 truncates to 0, leaving (int) zApprox. Equal objects have equal fields,
      // so their hashes agree.
      return n * (int) statistic ^ (int) zApprox;
   }
}
