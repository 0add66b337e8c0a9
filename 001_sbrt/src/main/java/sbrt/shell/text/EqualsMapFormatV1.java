package sbrt.shell.text;

import sbrt.kernel.utilities.Util;

/**
 * Keys go through the pipe set format and values through the pipe list format. The entry format
 * always handles plain strings.
 */
public final class EqualsMapFormatV1<K, V> extends AbstractMapFormat<K, V> {

	private final EqualsMapEntryFormatV1<String, String> entryFormat;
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
	public static final EqualsMapFormatV1<String, String> getBasic() {
		NonEmptyStringFormat stringFormat = new NonEmptyStringFormat();
		EqualsMapFormatV1<String, String> format = new EqualsMapFormatV1<String, String>(stringFormat, stringFormat);
		return format;
	}

	/**
	 * Constructs an instance of this class with specific key and value formats
	 * that may be different.
	 * 
	 * @param keyFormatter
	 *          the formatter used to format keys.
	 * @param keyParser
	 *          the parser used to parse keys.
	 * @param valueFormatter
	 *          the formatter used to format values.
	 * @param valueParser
	 *          the parser used to parse values.
	 * @throws NullPointerException
	 *           if {@code keyFormatter} or {@code keyParser} or
	 *           {@code valueFormatter} or {@code valueParser} are null.
	 */
	public EqualsMapFormatV1(Formatter<K> keyFormatter, Parser<K> keyParser, Formatter<V> valueFormatter, Parser<V> valueParser) {
		super();
		// All four are checked before any field is set.
		Util.nullCheck(keyFormatter);
		Util.nullCheck(keyParser);
		Util.nullCheck(valueFormatter);
		Util.nullCheck(valueParser);

		// The entry format is always the basic String/String one, independent of the given key and
		// value formats.
		this.entryFormat = EqualsMapEntryFormatV1.getBasic();
		this.setFormat = new PipeSetFormat<K>(keyFormatter, keyParser);
		this.listFormat = new PipeListFormat<V>(valueFormatter, valueParser);
	}

	/**
	 * Constructs an instance of this class with specific key and value formats.
	 * The provided {@link SimpleFormat} objects are used as both the
	 * {@link Formatter} and {@link Parser} objects for this class.
	 * 
	 * @param keyFormat
	 *          the format used to format and parse keys.
	 * @param valueFormat
	 *          the format used to format and parse values.
	 * @throws NullPointerException
	 *           if {@code keyFormat} or {@code valueFormat} are null.
	 */
	public EqualsMapFormatV1(SimpleFormat<K> keyFormat, SimpleFormat<V> valueFormat) {
		// A SimpleFormat serves as both Formatter and Parser, so each is passed twice.
		this(keyFormat, keyFormat, valueFormat, valueFormat);
	}

	@Override
	public EqualsMapEntryFormatV1<String, String> getMapEntryFormat() {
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
