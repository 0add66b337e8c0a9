package sbrt.kernel.math.stat.comp;

import java.util.List;

import sbrt.kernel.utilities.Util;

/**
 * A Mann-Whitney <i>U</i> test (or Wilcoxon rank-sum test) is
 * a non-parametric hypothesis test on two independent samples.  An advantage over the <i>t</i>
 * test is that the Mann-Whitney <i>U</i> doesn't assume that the observations
 * are drawn from a normal distribution.
 * <br/><br/>
 * For larger samples, U is approximated by
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; {@code t = (U - (n_1n_2/2))}
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * {@code / sqrt(n_1n_2(n_1 + n_2 + 1)/12)}.
 * For MannWhitneyU, {@code n_1 >= n_2}.
 */

public class MannWhitneyU {

   /**
    * Get the U-statistic given two arrays of values
    * in arbitrary order.
    *
    * @param gp1 The first sample's values.
    *
    * @param gp2 The second sample's values.  
    */
   public double getU(List<? extends Number> gp1, List<? extends Number> gp2) {
      double[] x = Util.getSortedArray(gp1);
      double[] y = Util.getSortedArray(gp2);

      return getU(x, y);
   }

   /**
    * @see #getU(double[], double[])
    */
   public double getU(int[] x, int[] y) {
      // Same counting as the double overload; see the comments there.
      int[] xSort = Util.getSorted(x);
      int[] ySort = Util.getSorted(y);

      double C0 = 0.0;

      for (int i = 0; i < xSort.length; i++) 
         for (int j = 0; j < ySort.length; j++) {
             if (ySort[j] < xSort[i])
                 C0 += 1.0;
             else if (ySort[j] == xSort[i])
                 C0 += 0.5;
             else
                j = ySort.length;
        }

      double Cdash = (xSort.length * ySort.length) - C0;

      return (C0 > Cdash) ? C0 : Cdash;     
   }

   /**
    * Find the Mann-Whitney U (MannWhitneyU) test statistic on these two
    * independent samples.  {@code C} is the number of paired comparisons
    * in which the value from the second sample is below the value from
    * the first sample, with ties counted as one half.
    *
    * @param x an array of any size and order for the first group's values;
    *
    * @param y an array of any size and order for the second and independent
    * group's values.
    * 
    * @return The larger of {@code C} and {@code n_1n_2 - C}.
    */
   public double getU(double[] x, double[] y) {
      // Sort both samples.
      double[] xSort = Util.getSorted(x);
      double[] ySort = Util.getSorted(y);

      // Get the number of paired comparisons in which an observation
      // from the first group is above one from the second group.
      double C0 = 0.0;

      // Only ySort must be ascending. The else branch ends the inner loop at the first y above x,
      // since every later y is larger too.
      for (int i = 0; i < xSort.length; i++) 
         for (int j =0; j < ySort.length; j++) {
             // Count number of times Y < X
             if (ySort[j] < xSort[i])
                 C0 += 1.0;
             // Count number of times Y = X (for a 1/2 count)
             else if (ySort[j] == xSort[i])
                 C0 += 0.5;
             // The rest of the sorted Y values are all above X
             else
                j = ySort.length;
        }

      // n1 * n2 is an int product. C0 and Cdash sum to n1n2, so the larger one does not depend on
      // which sample comes first.
      double Cdash = (xSort.length * ySort.length) - C0;   // complement of C0

      // Example: x = {1, 3} and y = {2, 3} give C = 1 + 0.5 = 1.5 and 4 - 1.5 = 2.5, so U = 2.5.
      return (C0 > Cdash) ? C0 : Cdash;     
   }

   /**
    * Compute <code>t</code>, a function of <code>U</code> for
    * sample sizes greater than 20:
    * &nbsp;&nbsp;&nbsp;&nbsp; {@code t = (U - (n_1n_2/2))}
    * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; {@code / sqrt(n_1n_2(n_1 + n_2 + 1)/12)}.
    *
    * <br><br><b>IMPORTANT!</b></br></br>
    * The input <code>n1</code> must be at least <code>n2</code>, and
    * <code>n1</code> must be above 20.
    *
    * @param uValue The U value the <i>t</i> is based on.
    *
    * @param n1 The first sample's size.
    *
    * @param n2 The second sample's size.
    *
    * @see #getN1(int, int)
    * @see #getN2(int, int)
    */
   public double getT(double uValue, int n1, int n2) {
      // The order n1 >= n2 is enforced here; getN1 and getN2 sort two sizes into this order.
      if (n2 > n1)
         throw new IllegalArgumentException("n1 must be >= n2");      

      if (n1 <= 20)
         throw new IllegalArgumentException("n1 is only " + n1 + ". The Statistical Table U should be consulted instead.");

      // The products are taken in double, so they don't overflow. U = n1n2/2 gives t = 0.
      double num = uValue - ((double) n1 * n2 / 2.0);
      // With n1 = 21 and n2 = 10, n1n2(n1 + n2 + 1)/12 = 21 * 10 * 32 / 12 = 560, a standard
      // deviation of about 23.66.
      double den = Math.sqrt((double) n1 * n2 * (n1 + n2 + 1) / 12.0);

      return num / den;
   }

    /**
     * Get the size of the larger sample (A).
     *
     * @param size1 The size of either one of the sample.
     *
     * @param size2 The size of either one of the sample.
     *
     * @return The larger sample's size (the U test assumes that
     * <code>n1</code> >= <code>n2</code>)
     */
    public int getN1(int size1, int size2) {
       return Util.getLargest(size1, size2);
    }

    /**
     * Get the size of the smaller sample (B).
     *
     * @param size1 The size of either one of the sample.
     *
     * @param size2 The size of either one of the sample.
     *
     * @return The smaller sample's size (the U test assumes that
     * <code>n1</code> >= <code>n2</code>)
     */
    public int getN2(int size1, int size2) {
       return Util.getSmallest(size1, size2);
    }
    
    public static void main(String[] args) {
       int[] first = new int[]{104, 109, 112, 114, 116, 118, 118, 119, 121, 123,
          125, 126, 126, 128, 128, 128};

       int[] second = new int[]{100, 105, 107, 107, 108, 111, 116, 120, 121, 123};

       MannWhitneyU uTest = new MannWhitneyU();

       double u1 = uTest.getU(first, second);
       // U is the larger of C and its complement, so swapping the samples prints the same value
       // twice.
       double u2 = uTest.getU(second, first);

       System.out.println("U = " + u1);
       System.out.println("U = " + u2);
   }
}
