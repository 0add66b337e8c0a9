package sbrt.ext.R.stat;

/**
 * Computes Pearson correlation (Pearson's r) by utilizing R.
 */
public final class RPearson<V> extends RCorrelator<V> {

    @Override
    protected String getCorrName() {
        // Passed as cor.test's method argument, so it must match R's spelling exactly.
        return "pearson";
    }

}
