package sbrt.shell.text;

import sbrt.kernel.utilities.Util;

/**
 * Keys go through the pipe set format and values through the pipe list format, both using the
 * given element formats.
 */
public final class ColonMapFormatV1<K, V> extends AbstractMapFormat<K, V> {

	private final ColonMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<K> setFormat;
	private final PipeListFormat<V> listFormat;

	/**
	 * This static factory method creates an instance of this class of type
	 * {@link String}. The {@link SimpleFormat} instance used to format and parse
	 * keys and values is of type {@link NonEmptyStringFormat}.
	 * 
	 * @return an instance of this class where the type is {@link String} and the
	 *         {@link SimpleFormat} instance used to format and parse keys and
	 *         values is {@link NonEmptyStringFormat}.
	 */
	public static final ColonMapFormatV1<String, String> getBasic() {
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		ColonMapFormatV1<String, String> format = new ColonMapFormatV1<String, String>(stringFormat, stringFormat);
		return format;
	}

	/**
	 * Constructs an instance of this class with specific key and value formats.
	 * 
	 * @param keyFormat
	 *          the format used to format and parse keys.
	 * @param valueFormat
	 *          the format used to format and parse values.
	 * @throws NullPointerException
	 *           if {@code keyFormat} or {@code valueFormat} are null.
	 */
	public ColonMapFormatV1(SimpleFormat<K> keyFormat, SimpleFormat<V> valueFormat) {
		super();
		Util.nullCheck(keyFormat);
		Util.nullCheck(valueFormat);

		// The entry format is always the basic String/String one, whatever keyFormat and
		// valueFormat are. Only the set and list formats use those.
		this.entryFormat = ColonMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<K>(keyFormat);
		this.listFormat = new PipeListFormat<V>(valueFormat);
	}

	@Override
	public ColonMapEntryFormatV1<String, String> getMapEntryFormat() {
		return entryFormat;
	}

	@Override
	public PipeSetFormat<K> getSetFormat() {
		return setFormat;
	}

	@Override
	public PipeListFormat<V> getListFormat() {
		return listFormat;
	}

}
