package sbrt.kernel.math.stat.proc;

import java.util.Map;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.stat.comp.CorrResult;
import sbrt.kernel.math.stat.comp.Correlator;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;

/**
 * A {@code MonitoredProcess} that computes the pairwise correlation between a list of Y-values and a set of X-values.
 * Each result is added to a {@code ResultsManager} upon the call of {@code run} method, and it reports a progress.
 * This class is not thread safe.
 * 
 * @param <V>
 * @param <T>
 */
public class MultipleCorrelationAnalysis<V, T extends CorrResult> implements MonitoredProcess<T> {

    private final Correlator<V, T> correlator;
    private Map<? extends V, Double> xValues;
    /**
     * Traversed once per run; running twice needs an Iterable that can be iterated again.
     */
    private Iterable<Map<V, Double>> yValues;

    /**
     * One monitor is reused for every run; its count equals the number of Y maps already
     * correlated in the current run.
     */
    private DiscreteProgressMonitor progress;

    /**
     * Creates a new {@code MultipleCorrelationAnalysis}.
     * 
     * @param correlator a non-{@code null} correlator of arrays
     */
    public MultipleCorrelationAnalysis(Correlator<V, T> correlator) {
        if (correlator == null) {
            String s = "'correlator' cannot be null.";
            throw new NullPointerException(s);
        }
        this.correlator = correlator;
        progress = new DiscreteProgressMonitor();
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
     * Set the {@code Iterable} of key-value {@code Map}s to be correlated.
     * 
     * @param yValues a non-{@code null} {@code Iterable} of {@code Map}s
     */
    public void setYValues(Iterable<Map<V, Double>> yValues) {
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
     * Uses a {@code Correlator} to compute the correlation between the X-values and each of the Y-values.
     * Once this has been done, the correlation is added to the given {@code ResultsManager}.
     * Additionally, progress is maintained while iterating through the {@code Iterable} of
     * Y-values. To access a read-only {@code ProgressMonitor}, use the {@code getProgress} method.
     * 
     * @param resultsManager a non-null {@code ResultsManager}
     */
    public void run(ResultsManager<T> resultsManager) {
        checkState();
        try {
            // start throws IllegalStateException if the monitor is still running; both paths below
            // call stop, so the next run can start again.
            progress.start();
            // Clears the count left by a previous run, so progress restarts at 0 each run.
            progress.resetCount();
            for (Map<? extends V, Double> y : yValues) {
                T r = correlator.corr(xValues, y);
                // If corr or addData throws, results already added stay in the manager and the
                // remaining Y maps are not processed.
                resultsManager.addData(r);
                // Incremented only after the result is added, so the count never includes a Y map
                // whose result is missing.
                progress.increment();
            }
            progress.stop();
        } catch (Throwable t) {
            // a failure stops the monitor and is then propagated
            progress.stop();
            throw t;
        }
    }

    /**
     * The view shares this monitor, so its progress and duration follow the current run; callers
     * cannot start, stop or increment it.
     */
    public ProgressMonitor getProgress() {
        return progress.asUnmodifiable();
    }
}
