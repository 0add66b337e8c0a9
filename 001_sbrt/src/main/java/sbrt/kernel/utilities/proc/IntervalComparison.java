package sbrt.kernel.utilities.proc;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.IntervalComparer;
import sbrt.kernel.math.IntervalEquiv;
import sbrt.kernel.utilities.DiscreteProgressMonitor;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

/**
 * Determines the differences between each tick of two interval sequences.
 *
 * @param <V> the type of the variable that is projected onto each interval.
 *
 * @see IntervalComparer
 */
public class IntervalComparison<V>
implements MonitoredProcess<Set<IntervalComparer.Diff<V>>> {

    private final MutableProgressMonitor progress;

    private IntervalEquiv eqTester;

    private Iterable<Map<V, Interval>> source1;

    private Iterable<Map<V, Interval>> source2;

    /**
     * Constructs an IntervalComparison instance. The doubleTolerance defaults
     * to 0.0.
     */
    public IntervalComparison() {

        progress = new DiscreteProgressMonitor();
        eqTester = new IntervalEquiv(0.0);
    }

    /**
     * Sets the tolerance which is used when comparing two double values.
     *
     * @param doubleTolerance the tolerance which is used when comparing two
     * double values.
     */
    public void setTolerance(double doubleTolerance) {

        eqTester = new IntervalEquiv(doubleTolerance);
    }

    /**
     * @return the tolerance which is used when comparing two floating point
     * numbers.
     */
    public double getTolerance() {

        return eqTester.getTolerance();
    }

    /**
     * Sets the sources from which intervals will be retrieved.
     *
     * @param source1 the first source. May not have a null value.
     * @param source2 the second source. May not have a null value.
     */
    public void setIntervalSources(Iterable<Map<V, Interval>> source1,
                                   Iterable<Map<V, Interval>> source2) {

        Util.nullCheck(source1);
        Util.nullCheck(source2);

        this.source1 = source1;
        this.source2 = source2;
    }

    @Override
    public ProgressMonitor getProgress() {

        return progress;
    }

    /**
     * Checking only source1 is enough: setIntervalSources is the only setter, and it assigns both
     * sources together after both pass the null check.
     */
    private void checkState() {

        if (source1 == null) {

            String s = "Interval sources were not provided.";
            throw new IllegalStateException(s);
        }
    }

    @Override
    public void run(ResultsManager<Set<IntervalComparer.Diff<V>>> resultsManager) {

        checkState();

        // The count is reset on each run, so a reused instance counts from zero rather than
        // carrying over the previous run's total.
        progress.start();
        try {

            progress.resetCount();

            double tolerance = getTolerance();
            IntervalComparer comp = new IntervalComparer();

            // Ticks are paired by position. The loop stops at the end of the shorter source, so
            // extra ticks in the longer one are never compared or reported.
            Iterator<Map<V, Interval>> i = source1.iterator();
            Iterator<Map<V, Interval>> j = source2.iterator();

            while (i.hasNext() && j.hasNext()) {

                Map<V, Interval> m1 = i.next();
                Map<V, Interval> m2 = j.next();
                Set<IntervalComparer.Diff<V>> diffs;
                diffs = comp.getDiffs(m1, m2, tolerance);

                // Exactly one set of differences is added per tick pair, in tick order, even when
                // the set is empty.
                resultsManager.addData(diffs);
                progress.increment();
            }
        } finally {

            progress.stop();
        }
    }
}
