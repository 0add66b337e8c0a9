/*
 * Wraps DoubleFormatV1 and rejects non-finite values in both directions. Formatting throws
 * IllegalArgumentException and parsing throws FormatException.
 */
package sbrt.shell.text;

public class DoubleFormatV2 implements DoubleFormat {

	private final DoubleFormatV1 format;

	public DoubleFormatV2() {
		format = new DoubleFormatV1();
	}

	@Override
	public String format(Double d) {
		// Unboxing comes first, so a null Double throws NullPointerException here.
		return format(d.doubleValue());
	}

	@Override
	public String format(double d) {
		if (Double.isInfinite(d) || Double.isNaN(d)) {
			String s = "invalid double: " + d;
			throw new IllegalArgumentException(s);
		} else {
			return format.format(d);
		}
	}

	@Override
	public Double parse(String text) {
		double d = parsePrimitive(text);
		return d;
	}

	@Override
	public double parsePrimitive(String text) {
		double d = format.parsePrimitive(text);
		// Any infinite or NaN result from the inner parser becomes a FormatException, so only
		// finite numbers are returned.
		if (Double.isInfinite(d) || Double.isNaN(d)) {
			String s = "The value '" + text + "' is not parsable as a finite real number.";
			throw new FormatException(s);
		} else {
			return d;
		}
	}

}
