package sbrt.kernel.math.stat.comp;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import sbrt.kernel.utilities.Util;

/**
 * A rank correlation that measures the ordered (-ordinal) association between two
 * variables.  It is only really useful when considering ordinal-scale variables,
 * but it can be used with interval- or ratio-scale variables if those are binned
 * into ordinal categories (then again, if you do that, why not use Spearman's
 * rho or, better yet, Pearson's correlation coefficient).<br/><br/>
 * {@code x} and {@code y} are any arrays with the same number {@code n} of elements.
 * There's no requirement that the elements are sorted.<br/><br/>
 * In the computation,
 *  <ul> <li>A pair of elements {@code X_i}, {@code Y_i} in each array is considered
 * <b>concordant</b> if they agree in their ordering (i.e., if <br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * {@code (X_i > X_j) and (Y_i > Y_j)} or {@code (X_i < X_j) and (Y_i < Y_j)}</li><br/><br/>
 *
 * <li>A pair of elements is <b>discordant</b> if they disagree in their ordering (i.e., if <br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; {@code (X_i > X_j) and (Y_i < Y_j)} or {@code (X_i < X_j) and (Y_i > Y_j)}.</li></ul><br/>
 *
 * In the Kendall tau-a and tau-b formula, {@code n_c} minus {@code n_d} (# of concordant pairs
 * minus # of discordant pairs) will be denoted as {@code S}.<br/><br/>
 *
 * The range of the coefficient is {@code [-1, 1]}.  A value of {@code 1} indicates perfect
 * <b>agreement</b>, i.e., variate pairs with the same rank on each variable. A value of {@code -1}
 * indicates perfect <b>disagreement</b>, i.e., variates pairs with the <b>opposite</b>
 * rank on each variable.<br/><br/>
 *
 * Two versions of the coefficient may be computed:<br/><br/>
 * A.  Kendall's tau-a is computed as:<br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; {@code S/((n(n-1))/2)}<br/><br/>
 * This ratio is one if the rankings agree completely and negative of one if they disagree
 * completely.<br/><br/>
 * B.  Kendall's tau-b is computed as:<br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * {@code S/sqrt[(((n(n-1))/2) - U)(((n(n-1))/2) - V)].}<br/><br/>
 *
 * The tie score {@code U} of an array is <br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp; {@code (((t_1)(t_1-1))/2)+etc.} <br/><br/>
 * where {@code t_i} = the number of tied values in the {@code i^th} group of ties
 * ({@code V} likewise for the second array).<br/><br/>
 * Whereas the tau-a statistic underestimates the strength of the association between
 * the two ranked objects, the tau-b statistic can approach / reach +/- 1 for interval
 * / ratio scale variables.
 */

public abstract class KendallTau<V> implements Correlator<V, TauResult> {

    /**
     * Find the concordance score for these two rankings.
     *
     * @param x First sorted/unsorted array of ranks for variate <code>V</code>.
     *
     * @param y Second sorted/unsorted array of ranks for variate <code>V</code>.
     *
     * @see #getS(double[], double[])     
     * @see #getTieScore(double[])
     */
    public abstract double getTau(double[] x, double[] y);

    /**
     * @see #getTau(double[], double[])
     */
    public double getTau(Map<? extends V, Double> x, Map<? extends V, Double> y) {
        // getS pairs values by array index, so the two arrays built here must hold each key's
        // values at the same position.
        double[][] arr = Util.getArrays(x, y);
        return getTau(arr[0], arr[1]);
    }

    /**
     * @see #getTau(double[], double[])
     */
     public double getTau(Collection<Double> x, Collection<Double> y) {
        // Values are paired by position, so both collections must iterate in matching order; a
        // collection without a defined order gives no meaningful pairing.
        return getTau(Util.getArray(x), Util.getArray(y));
     }

    /**
     * @see #corr(double[], double[])
     */
    public TauResult corr(Map<? extends V, Double> x, Map<? extends V, Double> y) {
        double[][] arr = Util.getArrays(x, y);
        return corr(arr[0], arr[1]);
    }

    /**
     * @see #corr(double[], double[])
     */
    public TauResult corr(Collection<Double> x, Collection<Double> y) {
        return corr(Util.getArray(x), Util.getArray(y));
    }

     /**
      * @see #corr(double[], double[])
      */
     public TauResult corr(Double[] x, Double[] y) {
        return corr(Arrays.asList(x), Arrays.asList(y));
     }

     /**
      * Find Kendall's tau for these two rankings,
      * as well as this coefficient's asymptotic Z-approximation
      * and the sample size, {@code n}.
      *
      * @param x First array of ranks for variate <code>V</code>.
      *
      * @param y Second array of ranks for variate <code>V</code>.
      * 
      * @see #getTau(double[], double[])
      * @see #getApproxZ(double[], double[])
      */
     public TauResult corr(double[] x, double[] y) {
         // getApproxZ throws on unequal lengths, so n taken from x alone is also the length of y
         // once the result is built.
         double tau = getTau(x, y);
         double z = getApproxZ(x, y);
         int n = x.length;

         return new TauResult(tau, z, n);
     }

     /**
      * @see #getS(double[], double[])
      */
     public int getS(Map<? extends V, Double> x, Map<? extends V, Double> y) {
        double[][] arr = Util.getArrays(x, y);
        return getS(arr[0], arr[1]);
     }

     /**
      * @see #getS(double[], double[])
      */
     public int getS(Collection<Double> x, Collection<Double> y) {
        return getS(Util.getArray(x), Util.getArray(y));
     }

     /**
      * Find <code>S = n_c - n_d</code>, the number of concordant
      * pairs minus the number of discordant pairs.
      *
      * @param x First sorted/unsorted array of ranks for variate <code>V</code>.
      *
      * @param y Second sorted/unsorted array of ranks for variate <code>V</code>.
      *
      * @return The difference statistic.
      */
     public int getS(double[] x, double[] y) {
        // Each unordered pair i < j is visited once. The work is n(n-1)/2 comparisons, and |S|
        // never exceeds n(n-1)/2. An empty or one-element array gives 0.
        int n = x.length;

        if (n != y.length)
            throw new IllegalArgumentException("Arrays not the same size.");

        int s = 0;

        for (int i = 0; i < n; i++) {
           double currentX = x[i];
           double currentY = y[i];

           for (int j = i + 1; j < n; j++) {

              // A concordant pair adds one, a discordant pair subtracts one,
              // and a pair tied on either variable adds nothing.
               int xComparison = Double.compare(currentX, x[j]);
               int yComparison = Double.compare(currentY, y[j]);
               // The product of the two signs is positive only when both orderings agree, and zero
               // when either pair is tied. Double.compare gives a total order: NaN sorts above
               // every number and equals itself, and -0.0 sorts below 0.0.
               int rankScore = xComparison * yComparison;

               if (rankScore > 0)
                  s += 1;

               if (rankScore < 0)
                  s -= 1;
            }
        }

         return s;
     }

     /**
      * Find the tie score ({@code U} or {@code V}) for this set of ranks.
      * These equal {@code (((t_1 * (t_1-1))/2) + ... + ((t_i * (t_i-1))/2) )},
      * where {@code t_i} is the number of tied values in the {@code i^th}
      * group of ties.
      *
      * @see #getTieScore(Collection)
      */
     public double getTieScore(Map<? extends V, Double> c) {
        return getTieScore(c.values());
     }

     /**
      * @see #getTieScore(double[])
      */
     public double getTieScore(Collection<Double> c) {
        return getTieScore(Util.getArray(c));
     }

     /**
      * Find the tie score ({@code U} or {@code V}) for this set of ranks.
      * These equal {@code (((t_1 * (t_1-1))/2) + ... + ((t_i * (t_i-1))/2) )},
      * where {@code t_i} is the number of tied values in the {@code i^th}
      * group of ties.
      *
      * @see #getTieScore(Collection)
      */
     public double getTieScore(double[] c) {
        int n = c.length;
        // Sorting puts equal values next to each other, so each run of equal values is one tie
        // group. The inner loop moves i to the end of the run, and the for loop's i++ starts the
        // next run.
        double[] sortedC = Util.getSorted(c);

        double score = 0.0;
        double value;
        int increment;

        for (int i = 0; i < n; i++) {

           value = sortedC[i];
           increment = 1;

           while (i + 1 < n && Double.compare(sortedC[i+1], value) == 0) {
              increment++;
              i++;
           }

           // A run of length t adds t(t-1), the tied-pair count doubled, so an untied value adds
           // 0. For 1, 2.5, 2.5, 4.5, 4.5, 6.5, 6.5, 8, 9.5, 9.5 the four runs of 2 add 8, and the
           // score is 4.
           score += (increment * (increment - 1));
        }

        // Halving once at the end keeps every addend an integer. An empty array scores 0.
        return score / 2.0;
     }

    /**
     * @see #getApproxZ(double[], double[])
     */
    public double getApproxZ(Map<? extends V, Double> x, Map<? extends V, Double> y) {
        double[][] arr = Util.getArrays(x, y);
        return getApproxZ(arr[0], arr[1]);
    }

   /**
     * @see #getApproxZ(double[], double[])
     */
    public double getApproxZ(Collection<Double> x, Collection<Double> y) {
        return getApproxZ(Util.getArray(x), Util.getArray(y));
    }

   /**
    * Compute the Z-approximation for this concordance statistic:
    * {@code S}, moved one toward zero as a continuity correction,
    * divided by the standard deviation of {@code S}.
    *
    * @param x First sorted/unsorted array of ranks for variate <code>V</code>.
    *
    * @param y Second sorted/unsorted array of ranks for variate <code>V</code>.
    *
    * @return Approximation-to-Z for concordance statistic.
    *
    * @see #getS(double[], double[])
    * @see #getVarS(double[], double[])
    */
    public double getApproxZ(double[] x, double[] y) {
        int n = x.length;

        if (n != y.length)
            throw new IllegalArgumentException("Arrays not the same size.");

        int s = getS(x, y);

        // Continuity correction: S moves one step toward zero and 0 stays 0, so S = 34 becomes 33.
        if (s > 0)
           s--;
        else if (s < 0)
           s++;

        double varS = getVarS(x, y);

        // This is double division, so a zero or NaN variance gives an infinite or NaN Z instead of
        // throwing.
        return s / Math.sqrt(varS);
    }

    /**
     * @see #getVarS(double[], double[])
     */
    public double getVarS(Map<? extends V, Double> x, Map<? extends V, Double> y) {
        double[][] arr = Util.getArrays(x, y);
        return getVarS(arr[0], arr[1]);
    }

   /**
     * @see #getVarS(double[], double[])
     */
    public double getVarS(Collection<Double> x, Collection<Double> y) {
        return getVarS(Util.getArray(x), Util.getArray(y));
    }

     /**
      * Compute the ranked concordance statistic variance of {@code S}
     * according to:
     *
     * <pre> var(S) = {1/18*[n(n-1)(2n+5) - \sum at_i(t_i - 1)(2t_i + 5)
     *                   - \sum bu_j(u_j - 1)(2u_j + 5)]
     *                   + 1/(9n(n-1)(n-2))*[(\sum at_i(t_i - 1)(t_i - 2))
     *                   * (\sum bu_i(u_j - 1)(u_j - 2))] + 1/(2n(n-1))
     *                   * (\sum at_i(t_i - 1)) * (\sum bu_j(u_j - 1)))}</pre> where
     *
     * {@code a} and {@code b} are the tied groups for the sample population {@code x}
     * and {@code y}, respectively.
     *
     * @param x First sorted/unsorted array of ranks for variate {@code V}.
     *
     * @param y Second sorted/unsorted array of ranks for variate {@code V}.
     * 
     * @see #get2ndPartOf1stTerm(double[])
     * @see #get2ndPartOf2ndTerm(double[])
     * @see #get2ndPartOf3rdTerm(double[])
     */
     public double getVarS(double[] x, double[] y) {
         int n = x.length;
 
         if (n != y.length)
            throw new IllegalArgumentException("Arrays not the same size.");

         // The helper sums below find tie groups as runs of adjacent equal values, so they must be
         // given sorted arrays.
         double[] xSorted = Util.getSorted(x);
         double[] ySorted = Util.getSorted(y);

         // These products are evaluated in double, so they don't overflow. With no ties both tie
         // sums are 0, and var(S) reduces to n(n-1)(2n+5)/18, e.g. 125 for n = 10.
         double firstTerm = (double) n * (n - 1) * (2 * n + 5);

         firstTerm -= get2ndPartOf1stTerm(xSorted);
         firstTerm -= get2ndPartOf1stTerm(ySorted);
         firstTerm *= (1.0 / 18.0);

         // For n below 3 the divisor is 0, so this factor is infinite. The tie sums are then
         // 0, so the product is NaN, and it carries into the result.
         double secondTerm = 1.0 / (9.0 * n * (n - 1) * (n - 2));

         // The x and y tie sums are multiplied, not added. If either side has no group of three or
         // more equal values, this term is 0.
         secondTerm *= get2ndPartOf2ndTerm(xSorted);
         secondTerm *= get2ndPartOf2ndTerm(ySorted);

         double thirdTerm = 1.0 / (2.0 * n * (n - 1));

         // Again a product, so this term is nonzero only when both x and y have ties.
         thirdTerm *= get2ndPartOf3rdTerm(xSorted);
         thirdTerm *= get2ndPartOf3rdTerm(ySorted);

         return (firstTerm + secondTerm + thirdTerm);
    }

    /**
     * Compute {@code \sum at_i(t_i - 1)(2t_i + 5)}.
     */
    private double get2ndPartOf1stTerm(double[] sortedValues) {
        int n = sortedValues.length;
        double sum = 0.0;
        double value;
        int increment;

        for (int i = 0; i < n; i++) {

           value = sortedValues[i];
           increment = 1;

           while (i + 1 < n && Double.compare(sortedValues[i+1], value) == 0) {
              increment++;
              i++;
           }

           // A run of t equal values adds t(t-1)(2t+5): a singleton adds 0, a pair 18 and a triple
           // 66.
           sum += ((double) increment * (increment - 1) * (2 * increment + 5));
        }

        return sum;
    }

    /**
     * Compute {@code (\sum at_i(t_i - 1)(t_i - 2))}.
     */
    private double get2ndPartOf2ndTerm(double[] sortedValues) {
        int n = sortedValues.length;
        double sum = 0.0;
        double value;
        int increment;

        for (int i = 0; i < n; i++) {

           value = sortedValues[i];
           increment = 1;

           while (i + 1 < n && Double.compare(sortedValues[i+1], value) == 0) {
              increment++;
              i++;
           }

           // Runs of fewer than three values add 0 here.
           sum += ((double) increment * (increment - 1) * (increment - 2));
        }

        return sum;
    }

    /**
     * Compute {@code \sum at_i(t_i - 1)}.
     */
    private double get2ndPartOf3rdTerm(double[] sortedValues) {
        int n = sortedValues.length;
        double sum = 0.0;
        double value;
        int increment;

        for (int i = 0; i < n; i++) {

           value = sortedValues[i];
           increment = 1;

           while (i + 1 < n && Double.compare(sortedValues[i+1], value) == 0) {
              increment++;
              i++;
           }

           // This is twice the score getTieScore returns for the same values.
           sum += ((double) increment * (increment - 1));
        }

        return sum;
    }

    /**
     * Self-test: each mismatch is printed to standard error, and the process exits with status 1
     * if any check fails.
     */
    public static void main(String[] args) {
       double tolerance = 1E-09;
       int errors = 0;

       KendallTauA<Object> kTauA = new KendallTauA<>();
       KendallTauB<Object> kTauB = new KendallTauB<>();

       // Select two groups; in this case the subjects' ranks on math and music tests
       Map<String, Double> firstGroup = new TreeMap<>();
       firstGroup.put("A", 7.0);
       firstGroup.put("B", 4.0);
       firstGroup.put("C", 3.0);
       firstGroup.put("D", 10.0);
       firstGroup.put("E", 6.0);
       firstGroup.put("F", 2.0);
       firstGroup.put("G", 9.0);
       firstGroup.put("H", 8.0);
       firstGroup.put("I", 1.0);
       firstGroup.put("J", 5.0);

       Map<String, Double> secondGroup = new TreeMap<>();
       secondGroup.put("A", 5.0);
       secondGroup.put("B", 7.0);
       secondGroup.put("C", 3.0);
       secondGroup.put("D", 10.0);
       secondGroup.put("E", 1.0);
       secondGroup.put("F", 9.0);
       secondGroup.put("G", 6.0);
       secondGroup.put("H", 2.0);
       secondGroup.put("I", 8.0);
       secondGroup.put("J", 4.0);

       double tauA = kTauA.getTau(firstGroup, secondGroup);
       double tauB = kTauB.getTau(firstGroup, secondGroup);
       
       // Neither group has ties, so tau-a and tau-b share the expected value -2/30 = -3/45, that
       // is S = -3 over 45 pairs.
       double trueTauA = -2.0 / 30.0;
       double trueTauB = -2.0 / 30.0;
       
       if (!Util.equal(tauA, trueTauA, tolerance)) {
          errors += 1;
          System.err.println("True Tau A = " + trueTauA + ", Computed Tau A = " + tauA);
          System.err.println("Computed S = " + kTauA.getS(firstGroup, secondGroup));
          System.err.println("U = " + kTauA.getTieScore(firstGroup));
          System.err.println("V = " + kTauA.getTieScore(secondGroup));
       }

       if (!Util.equal(tauB, trueTauB, tolerance)) {
          errors += 1;
          System.err.println("True Tau B = " + trueTauB + ", Computed Tau B = " + tauB);
          System.err.println("Computed S = " + kTauB.getS(firstGroup, secondGroup));
          System.err.println("U = " + kTauB.getTieScore(firstGroup));
          System.err.println("V = " + kTauB.getTieScore(secondGroup));
       }

       // Check ranks with ties

       Collection<Double> ranksA = new LinkedList<>();

       ranksA.add(1.0);
       ranksA.add(2.5);
       ranksA.add(2.5);
       ranksA.add(4.5);
       ranksA.add(4.5);
       ranksA.add(6.5);
       ranksA.add(6.5);
       ranksA.add(8.0);
       ranksA.add(9.5);
       ranksA.add(9.5);

       Collection<Double> ranksB = new LinkedList<>();

       ranksB.add(1.0);
       ranksB.add(2.0);
       ranksB.add(4.5);
       ranksB.add(4.5);
       ranksB.add(4.5);
       ranksB.add(4.5);
       ranksB.add(8.0);
       ranksB.add(8.0);
       ranksB.add(8.0);
       ranksB.add(10.0);

       tauA = kTauA.getTau(ranksA, ranksB);
       tauB = kTauB.getTau(ranksA, ranksB);

       trueTauA = 0.7333333333333333;
       // n = 10 gives 45 pairs. S = 33, U = 4 (four tied pairs) and V = 9 (a group of four and one
       // of three), so tau-a = 33/45 and tau-b = 33/sqrt(41 * 36).
       trueTauB = 33 / Math.sqrt(1476);

       if (!Util.equal(tauA, trueTauA, tolerance)) {
          errors += 1;
          System.err.println("True Tau A = " + trueTauA + ", Computed Tau A = " + tauA);
          System.err.println("Computed S = " + kTauA.getS(ranksA, ranksB));
          System.err.println("U = " + kTauA.getTieScore(ranksA));
          System.err.println("V = " + kTauA.getTieScore(ranksB));
       }

       if (!Util.equal(tauB, trueTauB, tolerance)) {
          errors += 1;
          System.err.println("True Tau B = " + trueTauB + ", Computed Tau B = " + tauB);
          System.err.println("Computed S = " + kTauB.getS(ranksA, ranksB));
          System.err.println("U = " + kTauB.getTieScore(ranksA));
          System.err.println("V = " + kTauB.getTieScore(ranksB));          
       }

       // Check S, var(S) and Z with another set of tied ranks

       ranksA.clear();

       ranksA.add(1.5);
       ranksA.add(1.5);   
       ranksA.add(3.0);
       ranksA.add(4.0);   
       ranksA.add(6.0);
       ranksA.add(6.0);
       ranksA.add(6.0);
       ranksA.add(8.0);   
       ranksA.add(9.5);   
       ranksA.add(9.5);   
       ranksA.add(11.0);
       ranksA.add(12.0);     

       ranksB.clear();

       ranksB.add(2.5);
       ranksB.add(2.5);
       ranksB.add(7.0);
       ranksB.add(4.5);
       ranksB.add(1.0);
       ranksB.add(4.5);
       ranksB.add(6.0);
       ranksB.add(11.5);
       ranksB.add(11.5);
       ranksB.add(8.5);
       ranksB.add(8.5);
       ranksB.add(10.0);

       int s = kTauA.getS(ranksA, ranksB);

       if (s != 34) {
          errors += 1;
          System.err.println("True S = " + 34 + ", Computed S = " + s);
       }

       double varS = kTauA.getVarS(ranksA, ranksB);
       // x has tie groups 2, 3, 2 and y has four groups of 2. That gives (3828 - 102 - 72)/18 =
       // 203, a second term of 0 (y has no triple), and a third term of 10 * 8 / 264 = 0.30303...
       double trueVarS = 203.3030303030303;

       if (!Util.equal(varS, trueVarS, 1E-09)) {
          errors += 1;
          System.err.println("True Var S = " + trueVarS + ", Computed Var S = " + varS );
       }

       double z = kTauA.getApproxZ(ranksA, ranksB);
       // Z uses S moved one toward zero, so 34 becomes 33.
       double trueZ = 33 / Math.sqrt(trueVarS);

       if (!Util.equal(z, trueZ, 1E-09)) {
          errors += 1;
          System.err.println("True Z = " + trueZ + ", Computed Z = " + z);
       }

       // Check with unranked measurements

       Map<Integer, Double> y1 = new TreeMap<>();

       y1.put(1, 8.7);
       y1.put(2, 8.5);
       y1.put(3, 9.4);
       y1.put(4, 10.0);
       y1.put(5, 6.3);
       y1.put(6, 7.8);
       y1.put(7, 11.9);
       y1.put(8, 6.5);
       y1.put(9, 6.6);
       y1.put(10, 10.6);
       y1.put(11, 10.2);
       y1.put(12, 7.2);
       y1.put(13, 8.6);
       y1.put(14, 11.1);
       y1.put(15, 11.6);

       Map<Integer, Double> y2 = new TreeMap<>();

       y2.put(1, 5.95);
       y2.put(2, 5.65);
       y2.put(3, 6.0);
       y2.put(4, 5.7);
       y2.put(5, 4.7);
       y2.put(6, 5.53);
       y2.put(7, 6.4);
       y2.put(8, 4.18);
       y2.put(9, 6.15);
       y2.put(10, 5.93);
       y2.put(11, 5.7);
       y2.put(12, 5.68);
       y2.put(13, 6.13);
       y2.put(14, 6.3);
       y2.put(15, 6.03);

       tauA = kTauA.getTau(y1, y2);
       tauB = kTauB.getTau(y1, y2);

       trueTauA = 0.49523809523809526;
       // n = 15 gives 105 pairs and tau-a = 52/105. Only y2 has a tie (5.7 twice), so V = 1 and
       // tau-b = 52/sqrt(105 * 104), written here as 104/sqrt(43680).
       trueTauB = 104 / Math.sqrt(43680);

       if (!Util.equal(tauA, trueTauA, tolerance)) {
          errors += 1;
          System.err.println("True Tau A = " + trueTauA + ", Computed Tau A = " + tauA);
          System.err.println("Computed S = " + kTauA.getS(y1, y2));
          System.err.println("U = " + kTauA.getTieScore(y1));
          System.err.println("V = " + kTauA.getTieScore(y2));
       }

       if (!Util.equal(tauB, trueTauB, tolerance)) {
          errors += 1;
          System.err.println("True Tau B = " + trueTauB + ", Computed Tau B = " + tauB);
          System.err.println("Computed S = " + kTauB.getS(y1, y2));
          System.err.println("U = " + kTauB.getTieScore(y1));
          System.err.println("V = " + kTauB.getTieScore(y2));          
       }

       if (errors > 0) {
          System.err.println("Errors: " + errors);
          System.exit(1);
       }
    }
}
