/*
 * Formats a double as a percentage string with exactly two decimals and a trailing percent sign,
 * built on DoubleFormatV1. Parsing removes surrounding whitespace and one trailing percent sign,
 * then delegates to the inner format without scaling by 100.
 */
package sbrt.shell.text;

public class PercentFormatVersion1 implements PercentFormat {

	private final DoubleFormatV1 doubleFormat;

	private static final String PERCENT = "%";

	public PercentFormatVersion1() {
		doubleFormat = new DoubleFormatV1();
	}

	public DoubleFormatV1 getDoubleFormat() {
		return doubleFormat;
	}

	/**
	 * If a percentage is less than 0.01, the formatted value is "0.00%"
	 */
	@Override
	public String format(double percentage) {
		// Every value below 0.01, negatives included, is shown as zero.
		if (percentage < 0.01) {
			return "0.00%";
		} else {
			StringBuilder s = new StringBuilder(doubleFormat.format(percentage));
			int point = s.indexOf(".");
			int length = s.length();
			// Truncates rather than rounds. For example, "12.3456" has point 2 and length 7, so
			// the characters from index 5 on are deleted, leaving "12.34".
			if (point + 3 <= length) {
				s.delete(point + 3, length);
			}
			// Pads with zeros. For example, "12.3" has point 2 and length 4, so one zero is
			// appended, giving "12.30".
			for (; length - point < 3; length++) {
				s.append("0");
			}
			return s + PERCENT;
		}

	}

	@Override
	public String format(Double percentage) {
		return format(percentage.doubleValue());
	}

	@Override
	public Double parse(String percentage) {
		String trimmed = percentage.trim();
		if (trimmed.endsWith(PERCENT)) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return doubleFormat.parse(trimmed);
	}

	@Override
	public double parsePrimitive(String percentage) {
		String trimmed = percentage.trim();
		if (trimmed.endsWith(PERCENT)) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return doubleFormat.parsePrimitive(trimmed);
	}

}
