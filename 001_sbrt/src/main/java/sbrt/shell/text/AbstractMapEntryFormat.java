package sbrt.shell.text;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import sbrt.kernel.utilities.Util;

public abstract class AbstractMapEntryFormat<K, V> implements MapEntryFormat<K, V> {

	/*-------------------- Objects ---------------------*/
	private final Pattern delimiter;
	private final String leftPadding, rightPadding;
	
	/*-------------------- Constructors ---------------------*/
	
	public AbstractMapEntryFormat(String leftPadding, String delimiter, String rightPadding) {
		Util.nullCheck(delimiter);
		
		// Paddings may contain only whitespace or be empty. A null padding fails here on trim().
		if ( leftPadding.trim().length() != 0 ) {
			String s = "Invalid left padding: "+leftPadding;
			throw new IllegalArgumentException(s);
		} else if ( rightPadding.trim().length() != 0 ) {
			String s = "Invalid right padding: "+rightPadding;
			throw new IllegalArgumentException(s);
		}
		
		// The delimiter text is compiled as a literal pattern for splitting; getDelimiter() returns the
		// same text and that is written literally by formatPair.
		this.delimiter = Pattern.compile(delimiter, Pattern.LITERAL);
		this.leftPadding = leftPadding;
		this.rightPadding = rightPadding;
	}
		
	/**
	 * <p>Leading and trailing whitespace in the key and value will be removed.  Also, left and right hand sides of the 
	 * map entry format cannot be a white space. </p>
	 * 
	 * @param delimiter
	 * @see Pattern#split(CharSequence, int)
	 */
	public AbstractMapEntryFormat(String delimiter) {
		this("", delimiter, "");
	}
	
	/*-------------------- Methods ---------------------*/
	public final String getDelimiter() {
		return delimiter.pattern();
	}

	public final String getLeftPadding() {
		return leftPadding;
	}

	public final String getRightPadding() {
		return rightPadding;
	}
	
	
	/***************************************************/
	//	Formatting Methods
	/***************************************************/
	public <S extends K, T extends V> String formatPair(S key, T value) {
		String k = formatKey(key);
		String v = formatValue(value);
		
		// With delimiter "=", paddings " " and " ", key "R1" and value "x", this gives "R1 = x".
		return new StringBuilder(String.valueOf(k)).append(leftPadding).append(getDelimiter()).append(rightPadding).append(v).toString();
	}
	
	public String formatPair(Map.Entry<? extends K, ? extends V> entry) {
		return formatPair(entry.getKey(), entry.getValue());
	}
		
	/***************************************************/
	//	Parsing Methods
	/***************************************************/
	public Map.Entry<K,V> parsePair(String mapEntry) {
		mapEntry = mapEntry.trim();
			
		// These checks compare the literal delimiter text against the trimmed entry, before the
		// regex split.
		if ( mapEntry.startsWith(getDelimiter()) ) {
			String s = "'"+mapEntry+"' is missing a left-hand side.";
			throw new FormatException(s);
		} else if ( mapEntry.endsWith(getDelimiter()) ) {
			String s = "'"+mapEntry+"' is missing a right-hand side.";
			throw new FormatException(s);
		}
	
		// The limit of 2 splits only at the first match, so "a=b=c" gives key "a" and value "b=c".
		String[] parts = delimiter.split(mapEntry,2); //number of elements in the array that should be created. The last element will contain any >2 substring
		
		// A single part means the delimiter never matched.
		if (parts.length == 1) {
			String s = "The delimiter '"+getDelimiter()+"' is not present in '"+mapEntry+"'.";
			throw new FormatException(s);
		}
		
		String left = parts[0].trim();
		String right = parts[1].trim();
		
		if (left.length() == 0) {
			String s = "'"+mapEntry+"' is missing a left-hand side.";
			throw new FormatException(s);
		} else if (right.length() == 0) {
			String s = "'"+mapEntry+"' is missing a right-hand side.";
			throw new FormatException(s);
		}
			
		K key = parseKey(left);
		V value = parseValue(right);
				
		// The returned entry comes from a singleton map, so calling setValue on it throws
		// UnsupportedOperationException.
		Map<K,V> m = Collections.singletonMap(key, value);
		return m.entrySet().iterator().next();
	}
}
