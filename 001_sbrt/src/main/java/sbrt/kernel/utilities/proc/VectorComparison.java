package sbrt.kernel.utilities.proc;

import java.util.Map;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.DoubleEquiv;
import sbrt.kernel.math.VectorComparer;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * Searches for the first pair of equivalent vectors within a sequence.
 *
 * @param <V> the type of the variable that is associated with a component of
 * each vector.
 *
 * @see VectorComparer
 */
public class VectorComparison<V> implements MonitoredProcess<Map<V, Double>> {

    private final MutableProgressMonitor progress;

    private DoubleEquiv eqTester;

    private Iterable<Map<V, Double>> source;

    /**
     * Constructs a VectorComparison instance. The doubleTolerance defaults
     * to 0.0.
     */
    public VectorComparison() {

        progress = new DiscreteProgressMonitor();
        eqTester = new DoubleEquiv(0.0);
    }

    /**
     * Sets the tolerance which is used when comparing two double values.
     *
     * @param doubleTolerance the tolerance which is used when comparing two
     * double values.
     */
    public void setTolerance(double doubleTolerance) {

        eqTester = new DoubleEquiv(doubleTolerance);
    }

    /**
     * @return the tolerance which is used when comparing two floating point
     * numbers.
     */
    public double getTolerance() {

        return eqTester.getTolerance();
    }

    /**
     * Sets the source from which vectors will be retrieved.
     *
     * @param source the source. May not have a null value.
     */
    public void setVectorSource(Iterable<Map<V, Double>> source) {

        Util.nullCheck(source);
        this.source = source;
    }

    @Override
    public ProgressMonitor getProgress() {

        return progress;
    }

    private void checkState() {

        if (source == null) {

            String s = "Vector sources were not provided.";
            throw new IllegalStateException(s);
        }
    }

    @Override
    public void run(ResultsManager<Map<V, Double>> resultsManager) {

        checkState();

        progress.start();
        try {

            progress.resetCount();

            double tolerance = getTolerance();
            VectorComparer comp = new VectorComparer();

            // Positions are 1-based. The inner pass skips every vector up to and including the
            // outer one, so each unordered pair is compared once. For example, 4 vectors give 6
            // comparisons.
            int currentM1 = 0;
            int currentM2 = 0;

            // The source is iterated once per outer element, so it must return a fresh iterator
            // each time.
            for (Map<V, Double> m1 : source) {

                currentM1++;

                for (Map<V, Double> m2 : source) {

                    if (++currentM2 <= currentM1) continue;

                    boolean same = comp.areSame(m1, m2, tolerance);
                    progress.increment();

                    if (same) {

                        // Only the first equivalent pair is reported, m1 first and then m2. If no
                        // pair matches, nothing is added.
                        resultsManager.addData(m1);
                        resultsManager.addData(m2);

                        return;
                    }
                }

                // This restarts the position count for the next inner pass.
                currentM2 = 0;
            }
        } finally {

            progress.stop();
        }
    }
}
