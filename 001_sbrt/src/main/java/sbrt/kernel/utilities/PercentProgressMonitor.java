package sbrt.kernel.utilities;

/**
 * An {@code AbstractProgressMonitor} that keeps track of percentage progress.
 * This instance of {@code MutableProgressMonitor} is restricted above by a "total" value.
 * This value can be set by the user as long as we follow the following rule:
 * {@code total > -1}
 */
public class PercentProgressMonitor extends AbstractProgressMonitor {

    /**
     * Constants representing 0.0 and 100.0.
     */
    private static final Double ZERO = Double.valueOf(0), ONE_HUNDRED = Double.valueOf(100);

    /**
     * The maximum progress this {@code PercentProgressMonitor} has to return.
     * This value is mutable.
     * Modify with caution.
     */
    private int total;

    /**
     * An alias for progress.
     */
    private int completed;

    /**
     * Creates a {@code PercentProgressMonitor}.<br>
     * total count would be initialized to 0, forcing this instance of {@code ProgressMonitor} to return a
     * call to {@code getProgress} to return 0.0 indefinitely. (See {@code getProgress} documentation.)<br>
     * initial progress: 0
     */
    public PercentProgressMonitor() {
        // completed stands in for the inherited counter: increment and resetCount are overridden,
        // so the base class getCount() stays 0. A monitor built here has total 0, so its first
        // increment throws until setTotal is called.
        super();
        completed = 0;
        total = 0;
    }

    /**
     * Create a {@code PercentProgressMonitor}.<br>
     * initial progress: 0
     * 
     * @param total the maximum value that {@code getProgress} should report
     */
    public PercentProgressMonitor(int total) {
        super();
        // completed keeps its default of 0, and a negative total fails construction.
        setTotal(total);
    }

    /**
     * Sets the total count.
     * 
     * @param total the maximum value that {@code getProgress} should report
     */
    public synchronized void setTotal(int total) {
        if (total < 0) {
            String s = new StringBuilder("Invalid total : ").append(total).toString();
            throw new IllegalArgumentException(s);
        }
        // completed is not checked here; a total below it lets getProgress exceed 100, for example
        // 5 of 4 gives 125.0.
        this.total = total;
    }

    /**
     * Resets the counter.
     */
    public synchronized void resetCount() {
        completed = 0;
    }

    /**
     * Increments the counter.
     * If the total count has been reached before call to this method,
     * then an {@code IllegalStateException} is thrown.
     */
    public synchronized void increment() {
        // Once completed reaches total, further increments throw; with total 0 the first one does.
        if (completed >= total) {
            String s = new StringBuilder("the total ").append(total).append(" was exceeded").toString();
            throw new IllegalStateException(s);
        }
        completed++;
    }

    /**
     * Returns the current progress as a percentage of the total.
     * If the current progress equals the total, then 100.0 is returned.
     * If the total has been set to less than 1, then 0.0 is always returned.
     * 
     * @return a percentage value
     */
    public synchronized Double getProgress() {
        if (total < 1) {
            return ZERO;
        }
        if (completed == total) {
            return ONE_HUNDRED;
        }
        // The cast avoids integer division: 3 of 8 gives 37.5, not 0.
        return Double.valueOf((double) completed / total * 100);
    }

    /**
     * Marks this {@code PercentProgressMonitor} as complete. The total is set to the current progress.
     */
    public synchronized void complete() {
        // After this, getProgress returns 100.0 and any increment throws; if nothing was
        // completed, total becomes 0 and getProgress returns 0.0.
        total = completed;
    }

    /**
     * Wraps as an unmodifiable {@code ProgressMonitor}.
     * 
     * @return an unmodifiable {@code ProgressMonitor}
     */
    public ProgressMonitor asUnmodifiable() {
        final PercentProgressMonitor pm = this;
        return new ProgressMonitor() {

            public synchronized long getDuration() {
                return pm.getDuration();
            }

            public synchronized Double getProgress() {
                return pm.getProgress();
            }

            public boolean started() {
                return pm.started();
            }

            public boolean stopped() {
                return pm.stopped();
            }
        };
    }
}
