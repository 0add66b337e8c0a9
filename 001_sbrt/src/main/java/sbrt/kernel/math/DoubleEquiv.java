/*
 * Treats two doubles as equivalent when they are identical or differ by at most a fixed, finite,
 * non-negative tolerance.
 */
package sbrt.kernel.math;

/**
 * A class to test double values for equivalence under some tolerance
 */

public class DoubleEquiv implements EquivTester<Double> {
	private final double tolerance;

	public DoubleEquiv(double tolerance) {
		if (Double.isInfinite(tolerance) || Double.isNaN(tolerance) || tolerance < 0) {
			throw new IllegalArgumentException(
					  "Invalid tolerance: "
					+ tolerance
			);
		}

		this.tolerance = tolerance;
	}

	public double getTolerance() {
		return tolerance;
	}

	/**
	 * Unboxes both arguments, so a null argument throws NullPointerException.
	 */
	public boolean areEquiv(Double d1, Double d2) {
		return areEquiv(d1.doubleValue(), d2.doubleValue());
	}

	public boolean areEquiv(double d1, double d2) {
		// Catches equal infinities, whose difference is NaN and would fail the tolerance test; NaN
		// inputs never match.
		if (d1 == d2) {
			return true;
		}

		// With tolerance 0.1, 1.0 and 1.05 differ by about 0.05 and count as equivalent.
		if (Math.abs(d1 - d2) <= tolerance) {
			return true;
		}

		return false;
	}
}
