package sbrt.kernel.fba.comp;

import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.utilities.UnmodifiableMap;

/**
 * Carries a flux vector found invalid under a tolerance, held as a read-only map.
 */
public class InvalidFluxVectorException extends RuntimeException {

    /**Unique serialization ID. */
    private static final long serialVersionUID = 1L;

    private final UnmodifiableMap<String, Double> fluxVector;
    private final double tolerance;

    /**
     * No message is passed, so the detail message is null.
     */
    public InvalidFluxVectorException(Map<String, Double> fluxVector, double tolerance) {
    	this.fluxVector = getVector(fluxVector);
        this.tolerance = tolerance;
    }

    /**
     * Constructs a new InvalidFluxVectorException.
     * @param fluxVector the invalid flux vector
     * @param tolerance the tolerance used to define machine epsilon
     * @param message the detail message
     */
    public InvalidFluxVectorException(Map<String, Double> fluxVector, double tolerance,
    		String message) {
        super(message);
    	this.fluxVector = getVector(fluxVector);
        this.tolerance = tolerance;
    }

    /**
     * Constructs a new InvalidFluxVectorException.
     * @param fluxVector the invalid flux vector
     * @param tolerance the tolerance used to define machine epsilon
     * @param cause the cause of the exception
     */
    public InvalidFluxVectorException(Map<String, Double> fluxVector, double tolerance, Throwable cause) {
        super(cause);
    	this.fluxVector = getVector(fluxVector);
        this.tolerance = tolerance;
    }

    /**
     * Constructs a new InvalidFluxVectorException.
     * @param fluxVector the invalid flux vector
     * @param tolerance the tolerance used to define machine epsilon
     * @param message the detail message
     * @param cause the cause of the exception
     */
    public InvalidFluxVectorException(Map<String, Double> fluxVector, double tolerance,
    		String message, Throwable cause) {
        super(message, cause);
    	this.fluxVector = getVector(fluxVector);
        this.tolerance = tolerance;
    }

    /**
     * Get the invalid flux vector.
     * @return the invalid flux vector
     */
    public UnmodifiableMap<String, Double> getFluxVector() {
		return fluxVector;
	}

    /**
     * Get the tolerance used to identify machine epsilon vector entries.
     * @return the tolerance used to identify machine epsilon vector entries
     */
	public double getTolerance() {
		return tolerance;
	}

	/**
	 * A map that is already an UnmodifiableMap is kept as is. Any other map is copied in its
	 * iteration order, so later changes to the caller's map do not show here. A null map fails
	 * with NullPointerException at size().
	 */
	private UnmodifiableMap<String, Double> getVector(Map<String, Double> fluxVector) {
		if (fluxVector instanceof UnmodifiableMap<?, ?>) {
			return (UnmodifiableMap<String, Double>) fluxVector;
		} else {
			Map<String, Double> vector = new LinkedHashMap<String, Double>(fluxVector.size()+1,1.0f);
			vector.putAll(fluxVector);
			return new UnmodifiableMap<String, Double>(vector);
		}
	}
}
