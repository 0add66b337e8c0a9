package sbrt.kernel.math.stat.comp;

/**
 * A container class for the Mann-Whitney U test statistic and,
 * when sample size is above 20, its approximation,
 * <code>t</code>.
 */
public class MannWhitneyResults {

   private final double u;
   private final double tApprox;
   private final int n1;
   private final int n2;

   /**
    * Create a new MannWhitneyResults object with these
    * contexts.
    *
    * @param u The result of the Mann-Whitney U test
    * on these two samples.
    *
    * @param tApprox The value of <code>t</code>, the
    * approximation to U, for sample size above 20.
    *
    * @param n1 The number of values in sample 1.
    *
    * @param n2 The number of values in sample 2.
    */
   public MannWhitneyResults(double u, double tApprox, int n1, int n2) {
      this.u = u;
      this.tApprox = tApprox;
      this.n1 = n1;
      this.n2 = n2;
   }

   /**
    * Create a MannWhitneyResults for a sample size of 20 or less.
    * In this case, U should be tested for significance by
    * looking at a table of critical values of U, and the
    * value of <code>t</code> is undefined.
    *
    * @see #MannWhitneyResults(double, double, int, int)
    */
   public MannWhitneyResults(double u, int n1, int n2) {
      // NaN marks t as undefined; toString and equals both account for it.
      this(u, Double.NaN, n1, n2);
   }

   /**
    * Return this Mann-Whitney test statistic.
    *
    * @return This test statistic, the value of U.
    */
   public double getU() {
      return u;
   }

   /**
    * Return this test statistic's approximation.
    *
    * @return The value of <code>t</code>, or NaN if undefined.
    */
   public double getApproxT() {
      return tApprox;
   }

   /**
    * Return the size of sample A.
    *
    * @return The number of observations in sample A.
    */
   public int getN1() {
      return n1;
   }

   /**
    * Return the size of sample B.
    *
    * @return The number of observations in sample B.
    */
   public int getN2() {
      return n2;
   }

   /**
    * For easy printing of this statistic's results.
    */
   @Override
   public String toString() {
      // NaN means there is no t, so t is left out of the text.
      if (Double.isNaN(tApprox))
         return "U=" + u + ",n1=" + n1 + ",n2=" + n2;
      else
         return "U=" + u + ",t=" + tApprox + ",n1=" + n1 + ",n2=" + n2;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;

      if (!(obj instanceof MannWhitneyResults))
         return false;

      MannWhitneyResults mwr = (MannWhitneyResults) obj;

      if (this.n1 != mwr.getN1())
         return false;

      if (this.n2 != mwr.getN2())
         return false;

      if (Double.compare(this.u, mwr.getU()) != 0)
         return false;

      // Double.compare treats two NaN values as equal, so two results built without t can still be
      // equal, which == would never allow.
      if (Double.compare(this.tApprox, mwr.getApproxT()) != 0)
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Only the sample sizes enter the hash. Equal objects always share n1 and n2, so this stays
      // consistent with equals.
      return n1 ^ n2;
   }
}
