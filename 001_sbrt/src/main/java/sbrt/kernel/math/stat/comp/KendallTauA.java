package sbrt.kernel.math.stat.comp;

/**
 * Kendall's tau-a:  A rank correlation that measures the ordered (-ordinal) association between two
 * variables.  It is only really useful when considering ordinal-scale variables,
 * but it can be used with interval- or ratio-scale variables if those are binned
 * into ordinal categories (then again, if you do that, why not use Spearman's
 * rho or, better yet, Pearson's correlation coefficient).<br/><br/>
 * Where {@code x} and {@code y} are any arrays with the same number {@code n} of elements.
 * There's no requirement that the elements are sorted.<br/><br/>
 * In the computation,
 *   <ul><li>A pair of elements {@code X_i}, {@code Y_i} in each array is considered
 * <b>concordant</b> if they agree in their ordering (i.e., if <br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * {@code (X_i > X_j) and (Y_i > Y_j)} or {@code (X_i < X_j) and (Y_i < Y_j)}</li><br/><br/>
 *
 * <li>A pair of elements is <b>discordant</b> if they disagree in their ordering (i.e., if <br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; {@code (X_i > X_j) and (Y_i < Y_j)} or {@code (X_i < X_j) and (Y_i > Y_j)}.</li></ul><br/>
 *
 * In the Kendall tau-a and tau-b formula, {@code n_c} minus {@code n_d} (# of concordant pairs
 * minus # of discordant pairs) will be denoted as {@code S}.<br/><br/>
 * The range of the coefficient is {@code [-1, 1]}.  A value of {@code 1} indicates perfect
 * <b>agreement</b>, i.e., variate pairs with the same rank on each variable. A value of {@code -1}
 * indicates perfect <b>disagreement</b>, i.e., variates pairs with the <b>opposite</b>
 * rank on each variable.<br/><br/>
 * Kendall's tau-a is computed as {@code S/((n(n-1))/2)}.<br/><br/>
 * This ratio is one if the rankings agree completely and negative of one if they disagree
 * completely.<br/><br/>
 * Whereas the tau-a statistic underestimates the strength of the association between
 * the two ranked objects, the tau-b statistic can approach / reach +/- 1 for interval
 * / ratio scale variables.
 */
public class KendallTauA<V> extends KendallTau<V> {

   /**
    * {@inheritDoc}
    */
   @Override
   public double getTau(double[] x, double[] y) {
      int n = x.length;

      if (n != y.length)
         throw new IllegalArgumentException("Arrays not the same size.");

      double s = getS(x, y);
      // 0.5 * n is already a double, so the pair count n(n-1)/2 avoids int overflow; n = 10 gives
      // 45. For n of 0 or 1 both S and the denominator are 0, and the result is NaN.
      double denom = 0.5 * n * (n - 1);

      // Tied pairs stay in the denominator but add nothing to S, so any tie keeps |tau-a| below 1.
      return s / denom;
   }
}
