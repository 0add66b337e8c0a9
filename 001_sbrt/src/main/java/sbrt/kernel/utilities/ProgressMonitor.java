package sbrt.kernel.utilities;

/**
 * {@code ProgressMonitor}s are intended to provide interfaces to objects that
 * provide some notion of progress. With this abstraction, a class can treat
 * all sorts of progress monitors as one.
 */
public interface ProgressMonitor {

    /**
     * Returns the number of milliseconds between calls to {@code start}
     * and {@code stop} of this {@code ProgressMonitor}.
     * Note, durations could be long.
     * 
     * @return the duration in milliseconds
     */
    long getDuration();

    /**
     * Returns a number that quantifies the current progress.
     * For instance, a {@code ProgressMonitor} could return 5 simply indicating
     * that 5 times events occurred. Another {@code ProgressMonitor} could return
     * a ratio of the progress indicating that 12/17 of progress is complete.
     * See the documentation for the provided {@code ProgressMonitor} implementations.
     * 
     * @return the current level of progress
     */
    Number getProgress();

    /**
     * Indicates whether or not this {@code ProgressMonitor} has been started.
     * 
     * @return {@code true} if it was started; {@code false} otherwise
     */
    boolean started();

    /**
     * Indicates whether or not this {@code ProgressMonitor} has been stopped.
     * 
     * @return {@code true} if it was stopped; {@code false} otherwise
     */
    boolean stopped();
}
