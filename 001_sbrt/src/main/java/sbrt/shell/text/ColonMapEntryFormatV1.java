/*
 * Map entry format that hands key and value conversion to two supplied formats and passes its
 * three separator strings to AbstractMapEntryFormat. The superclass decides how those strings
 * combine a key and a value into one pair.
 */
package sbrt.shell.text;

import sbrt.kernel.utilities.Util;

public final class ColonMapEntryFormatV1<K, V> extends
		AbstractMapEntryFormat<K, V> {

	private final SimpleFormat<K> keyFormat;
	private final SimpleFormat<V> valueFormat;

	public static final ColonMapEntryFormatV1<String, String> getBasic() {
		// One NonEmptyStringFormat instance serves both keys and values, so parsing rejects empty
		// key or value text.
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		ColonMapEntryFormatV1<String, String> format = new ColonMapEntryFormatV1<String, String>(
				stringFormat, stringFormat);
		return format;
	}

	public ColonMapEntryFormatV1(SimpleFormat<K> keyFormat,
			SimpleFormat<V> valueFormat) {
		// The separator strings passed up are an empty string, a colon and a space.
		super("", ":", " ");
		// Both formats are checked before assignment, so a null format fails at construction
		// rather than on first use.
		Util.nullCheck(keyFormat);
		Util.nullCheck(valueFormat);
		this.keyFormat = keyFormat;
		this.valueFormat = valueFormat;
	}

	public SimpleFormat<K> getKeyFormat() {
		return keyFormat;
	}

	public SimpleFormat<V> getValueFormat() {
		return valueFormat;
	}

	@Override
	public <S extends K> String formatKey(S key) {
		return keyFormat.format(key);
	}

	@Override
	public <T extends V> String formatValue(T value) {
		return valueFormat.format(value);
	}

	@Override
	public K parseKey(String key) {
		return keyFormat.parse(key);
	}

	@Override
	public V parseValue(String value) {
		return valueFormat.parse(value);
	}

}
