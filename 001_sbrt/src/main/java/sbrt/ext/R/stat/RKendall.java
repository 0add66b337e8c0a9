package sbrt.ext.R.stat;

/**
 * Computes Kendall's tau by utilizing R.
 */
public final class RKendall<V> extends RCorrelator<V> {

    @Override
    protected String getCorrName() {
        // Passed as cor.test's method argument, so it must match R's spelling exactly.
        return "kendall";
    }

}
