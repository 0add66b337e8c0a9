/*
 * Formats longs with Long.toString and parses them with Long.parseLong.
 */
package sbrt.shell.text;

public class LongFormatV1 implements LongFormat {

	@Override
	public String format(Long i) {
		return i.toString();
	}
	
	@Override
	public String format(long i) {
		return Long.toString(i);
	}

	@Override
	public Long parse(String source) {
		return parsePrimitive(source);
	}

	@Override
	public long parsePrimitive(String text) {
		try {
			long i = Long.parseLong(text);
			return i;
		} catch (Throwable t) {
			String s = "'" + text + "' is not parsable as a whole number.";
			throw new FormatException(s, t);
		}
	}
}
