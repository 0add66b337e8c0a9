package sbrt.kernel.fba.comp;

/**
 * Thrown when a range that must act as a single value is wider than the cutoff.
 * MsFluxIntervalComputer raises it with a flux cap as the offender.
 */
public class FluxRangeException extends RuntimeException {
    /**Unique serialization ID. */
    private static final long serialVersionUID = 1L;
    /**The maximum cutoff for a singleton. */
    private final double rangeCutoff;
    /**The object associated with the exception. */
    private final Object offender;

    /**
     * Constructs a new FluxRangeException.
     * @param rangeCutoff the maximum cutoff for a singleton
     * @param offender the object associated with the exception
     * @param message exception message
     */
    public FluxRangeException(double rangeCutoff, Object offender, String message) {
        super(message);
        this.rangeCutoff = rangeCutoff;
        this.offender = offender;
    }

    /**
     * Same as the full constructor, with an empty message.
     */
    public FluxRangeException(double rangeCutoff, Object offender) {
        this(rangeCutoff, offender, "");
    }

    /**
     * Get the cutoff for ranges being considered possibly negligible.
     * If a reaction has a interval with width less than this value it may be
     * treated as fixed at the upper bound for the interval.
     * @return the cutoff for ranges being considered possibly negligible.
     */
    public double getRangeCutoff() {
        return rangeCutoff;
    }

    /**
     * Get the object associated with this exception.
     * @return the object associated with this exception
     */
    public Object getOffender() {
        return offender;
    }
}
