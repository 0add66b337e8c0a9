package sbrt.kernel.utilities;

/**
 * An {@code AbstractProgressMonitor} that keeps track of discrete progress.
 */
public class DiscreteProgressMonitor extends AbstractProgressMonitor {

    /**
     * The progress is the raw count, boxed; after three increments it is 3.
     */
    public synchronized Integer getProgress() {
        int i = getCount();
        return i;
    }

    /**
     * Wraps as an unmodifiable {@code ProgressMonitor}.
     * 
     * @return an unmodifiable {@code ProgressMonitor}
     */
    public ProgressMonitor asUnmodifiable() {
        // The view forwards every call to this monitor, so it follows later changes but offers no
        // way to modify it.
        final DiscreteProgressMonitor pm = this;
        return new ProgressMonitor() {

            public synchronized long getDuration() {
                return pm.getDuration();
            }

            public synchronized Integer getProgress() {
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
