package sbrt.kernel.utilities;

/**
 * A helper {@code MutableProgressMonitor}.
 * Most methods are well documented by the inherited interface.
 * However, every overridden method is documented based on the functionality being added.
 */
public abstract class AbstractProgressMonitor implements MutableProgressMonitor {

    /**
     * Tracks the progress of this {@code ProgressMonitor}.
     */
    private int counter;

    /**
     * The start time of this {@code ProgressMonitor} in milliseconds.
     */
    private long startTime;

    /**
     * The duration of this {@code ProgressMonitor} in milliseconds.
     */
    private long duration;

    /**
     * Creates an {@code AbstractProgressMonitor}<br>
     * default initial progress: 0<br>
     * default initial start time: {@code Long.MIN_VALUE}<br>
     * default initial duration: {@code Long.MIN_VALUE}
     */
    public AbstractProgressMonitor() {
        // Long.MIN_VALUE marks a time that was never set; started() and stopped() test only for
        // this value.
        resetCount();
        startTime = Long.MIN_VALUE;
        duration = Long.MIN_VALUE;
    }

    /**
     * Returns the current count.
     * 
     * @return the current count
     */
    public synchronized int getCount() {
        return counter;
    }

    /**
     * Increment the {@code ProgressMonitor}'s counter.
     */
    public synchronized void increment() {
        // There is no upper bound; incrementing past Integer.MAX_VALUE wraps the count to a
        // negative value.
        counter++;
    }

    /**
     * Reset the counter.
     */
    public synchronized void resetCount() {
        counter = 0;
    }

    /**
     * Starts the {@code ProgressMonitor}.
     * 
     * @throws IllegalStateException if {@code start} was already called
     */
    public synchronized void start() {
        if (started()) {
            String s = "start() was already called, but stop() wasn't.";
            throw new IllegalStateException(s);
        }
        // Starting again after a stop is allowed: the old duration is cleared, so stopped() is
        // false until the next stop.
        startTime = System.currentTimeMillis();
        duration = Long.MIN_VALUE;
    }

    /**
     * Stops the {@code ProgressMonitor}.
     * The duration is then locked in.
     * 
     * @throws IllegalStateException if {@code start} was never called, or if {@code stop} was already called
     */
    public synchronized void stop() {
        if (!started()) {
            String s = "start() was never called.";
            throw new IllegalStateException(s);
        }
        if (stopped()) {
            String s = "stop() was already called.";
            throw new IllegalStateException(s);
        }
        // For example, starting at 1000 ms and stopping at 1250 ms locks the duration at 250.
        // Resetting startTime makes started() false, so a second stop fails with "start() was
        // never called."
        duration = System.currentTimeMillis() - startTime;
        startTime = Long.MIN_VALUE;
    }

    /**
     * Indicates whether or not the {@code ProgressMonitor} has been started.
     * 
     * @return {@code true} if it was started; {@code false} otherwise
     */
    public boolean started() {
        if (startTime != Long.MIN_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether or not the {@code ProgressMonitor} has been stopped.
     * 
     * @return {@code true} if it was stopped; {@code false} otherwise
     */
    public boolean stopped() {
        if (duration != Long.MIN_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the {@code ProgressMonitor}'s duration.
     * If the {@code ProgressMonitor} wasn't stopped, this method returns the time elapsed so far.
     * 
     * @return the time elapsed in milliseconds
     */
    public synchronized long getDuration() {
        // Three cases: stopped returns the locked duration, running returns the time elapsed so
        // far, and never started returns 0.
        if (stopped()) {
            return duration;
        } else if (started() && !stopped()) {
            return System.currentTimeMillis() - startTime;
        } else {
            return 0;
        }
    }
}
