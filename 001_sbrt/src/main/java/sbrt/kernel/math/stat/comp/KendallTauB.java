package sbrt.kernel.math.stat.comp;

/**
 * Kendall's tau-b:  A rank correlation that measures the ordered (-ordinal) association between two
 * variables.  It is only really useful when considering ordinal-scale variables,
 * but it can be used with interval- or ratio-scale variables if those are binned
 * into ordinal categories (then again, if you do that, why not use Spearman's
 * rho or, better yet, Pearson's correlation coefficient).<br/><br/>
 * Where {@code x} and {@code y} are any arrays with the same number {@code n} of elements.
 * There's no requirement that the elements are sorted.<br/><br/>
 * In the computation,
 * <ul> <li>A pair of elements {@code X_i}, {@code Y_i} in each array is considered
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
 * indicates perfect <b>disagreement</b> i.e., variates pairs with the <b>opposite</b>
 * rank on each variable.<br/><br/>
 * Kendall's tau-b is computed as:<br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * {@code S/sqrt[(((n(n-1))/2) - U)(((n(n-1))/2) - V)].}<br/><br/>
 * The tie score {@code U} of an array is <br/><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp; {@code (((t_1)(t_1-1))/2)+etc.} <br/><br/>
 * where {@code t_i} = the number of tied values in the {@code i^th} group of ties
 * ({@code V} likewise for the second array).<br/><br/>
 * Whereas the tau-a statistic underestimates the strength of the association between
 * the two ranked objects, the tau-b statistic can approach / reach +/- 1 for interval
 * / ratio scale variables.
 */
public class KendallTauB<V> extends KendallTau<V> {

   /**
    * {@inheritDoc}
    */
   @Override
   public double getTau(double[] x, double[] y) {
      int n = x.length;

      if (n != y.length)
         throw new IllegalArgumentException("Arrays not the same size.");

      double s = getS(x, y);

      // U and V remove the pairs tied in x or in y from the pair count. The test data with 45
      // pairs, U = 4 and V = 9 gives 33/sqrt(41 * 36).
      double u = getTieScore(x);
      double v = getTieScore(y);
      double denomFactor = 0.5 * n * (n - 1);

      // If every x or every y is equal, its factor is sqrt(0) and S is 0, so the result is NaN.
      // With no ties this equals tau-a.
      return s / (Math.sqrt(denomFactor - u) * Math.sqrt(denomFactor - v));
   }
}
