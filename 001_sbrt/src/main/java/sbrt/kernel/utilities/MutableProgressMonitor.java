package sbrt.kernel.utilities;

/**
 * A {@code ProgressMonitor} whose progress is not fixed.
 * Call {@code asUnmodifiable} to restrict write access to the
 * {@code ProgressMonitor}.
 */
public interface MutableProgressMonitor extends ProgressMonitor {

    /**
     * Increment the {@code ProgressMonitor}'s progress.
     */
    void increment();

    /**
     * Starts the {@code ProgressMonitor}.
     * 
     * @throws IllegalStateException if this method was already called
     */
    void start();

    /**
     * Stops the {@code ProgressMonitor}.
     * The duration should be locked in once this method is called.
     * 
     * @throws IllegalStateException if this method was called before {@code start}
     */
    void stop();

    /**
     * Reset the progress.
     */
    void resetCount();

    /**
     * Returns a read only view of this {@code ProgressMonitor}.
     * 
     * @return a read only {@code ProgressMonitor}
     */
    ProgressMonitor asUnmodifiable();
}
