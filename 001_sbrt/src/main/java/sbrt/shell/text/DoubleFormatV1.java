/*
 * Converts doubles to text with Double.toString and back with Double.parseDouble, turning any
 * parse failure into a FormatException that names the rejected text.
 */
package sbrt.shell.text;

/**
 * Formats and parses real numbers, infinite values and NaN included.
 */
public class DoubleFormatV1 implements DoubleFormat {

	@Override
	public String format(Double d) {
		return format(d.doubleValue());
	}

	@Override
	public String format(double d) {
		return Double.toString(d);
	}

	@Override
	public Double parse(String text) {
		return parsePrimitive(text);
	}

	@Override
	public double parsePrimitive(String text) {
		try {
			return Double.parseDouble(text);
		} catch (Throwable t) {
			String s = "'" + text + "' is not parsable as a real number.";
			throw new FormatException(s, t);
		}
	}
}
