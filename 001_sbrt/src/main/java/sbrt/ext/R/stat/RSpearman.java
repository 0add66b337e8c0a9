package sbrt.ext.R.stat;

/**
 * Computes Spearman correlation (Spearman's rho) by utilizing R.
 */
public final class RSpearman<V> extends RCorrelator<V> {

    @Override
    protected String getCorrName() {
        // Passed as cor.test's method argument, so it must match R's spelling exactly.
        return "spearman";
    }

}
