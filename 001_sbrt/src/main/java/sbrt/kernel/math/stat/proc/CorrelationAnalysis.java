package sbrt.kernel.math.stat.proc;

import java.util.Map;

import sbrt.kernel.KernelProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.stat.comp.CorrResult;
import sbrt.kernel.math.stat.comp.Correlator;

/**
 * A {@code KernelProcess} that computes the correlation between two single arrays of key-value pairs.
 * Each result is added to a {@code ResultsManager} upon the call of {@code run} method.
 * This class is not thread safe.
 * 
 * @param <V>
 * @param <T>
 */
public class CorrelationAnalysis<V, T extends CorrResult> implements KernelProcess<T> {

    /**
     * The correlator is fixed at construction; only the two value maps can be replaced between
     * runs.
     */
    private final Correlator<V, T> correlator;
    /**
     * Both maps start null and are kept as the same objects passed to the setters, so later
     * changes to those maps are seen by the next run.
     */
    private Map<? extends V, Double> xValues;
    private Map<? extends V, Double> yValues;

    /**
     * Creates a new {@code CorrelationAnalysis}.
     * 
     * @param correlator a non-{@code null} correlator of arrays
     */
    public CorrelationAnalysis(Correlator<V, T> correlator) {
        if (correlator == null) {
            String s = "'correlator' cannot be null.";
            throw new NullPointerException(s);
        }
        this.correlator = correlator;
    }

    /**
     * Set the {@code Map} of X-values.
     * 
     * @param xValues a non-{@code null} {@code Map} of X-values
     */
    public void setXValues(Map<? extends V, Double> xValues) {
        if (xValues == null) {
            throw new NullPointerException("'xValues' cannot be null.");
        }
        this.xValues = xValues;
    }

    /**
     * Set the {@code Map} of Y-values.
     * 
     * @param yValues a non-{@code null} {@code Map} of Y-values
     */
    public void setYValues(Map<? extends V, Double> yValues) {
        if (yValues == null) {
            throw new NullPointerException("'yValues' cannot be null.");
        }
        this.yValues = yValues;
    }

    /**
     * Checks whether or not the X and Y values have been set.
     * An {@code IllegalStateException} is thrown if <b>any</b> of the values haven't been provided.
     */
    private void checkState() {
        if (xValues == null) {
            String s = "No X values were provided.";
            throw new IllegalStateException(s);
        }
        if (yValues == null) {
            String s = "No Y values were provided.";
            throw new IllegalStateException(s);
        }
    }

    /**
     * Uses a {@code Correlator} to compute the correlation between the X and Y values.
     * Once this has been done, the correlation is added to the given {@code ResultsManager}.
     * 
     * @param resultsManager a non-null {@code ResultsManager}
     */
    public void run(ResultsManager<T> resultsManager) {
        // Fails with IllegalStateException before the correlator is called if either setter was
        // skipped.
        checkState();
        T r = correlator.corr(xValues, yValues);
        // The result is added only after corr returns, so an exception from corr leaves the
        // results manager untouched.
        resultsManager.addData(r);
    }
}
