/*
 * Formats ints with Integer.toString and parses them with Integer.parseInt.
 */
package sbrt.shell.text;

public class IntegerFormatV1 implements IntegerFormat {

	@Override
	public String format(Integer i) {
		return i.toString();
	}
	
	@Override
	public String format(int i) {
		return Integer.toString(i);
	}

	@Override
	public Integer parse(String source) {
		return parsePrimitive(source);
	}

	@Override
	public int parsePrimitive(String text) {
		try {
			int i = Integer.parseInt(text);
			return i;
		} catch (Throwable t) {
			String s = "'" + text + "' is not parsable as a whole number.";
			throw new FormatException(s, t);
		}
	}
}
