/*
 * Builds map-entry and whole-map formatting and parsing from three formats that a subclass
 * supplies. The entry format splits and joins one key-delimiter-value line as plain strings. The
 * set format parses a delimited list of keys, rejecting duplicates, and also supplies the per-key
 * formatter and parser. The list format does the same for values. Every method calls the abstract
 * getters on each use.
 */
package sbrt.shell.text;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Implements methods on ordered maps of the form key delim value. </p>
 */
public abstract class AbstractMapFormat<K,V> implements MapFormat<K,V> {

	/*-------------------- Methods ---------------------*/
	
	public Formatter<K> getKeyFormatter() {
		// Keys in a single pair and keys in a key list use the same element formatter, the one
		// taken from the set format, so both are written identically.
		return getSetFormat().getElementFormatter();
	}
	
	public Parser<K> getKeyParser() {
		return getSetFormat().getElementParser();
	}
	
	/**
	 * Likewise, single values and value lists share the list format's element formatter and
	 * parser.
	 */
	public Formatter<V> getValueFormatter() {
		return getListFormat().getElementFormatter();
	}
	
	public Parser<V> getValueParser() {
		return getListFormat().getElementParser();
	}
	
	public abstract MapEntryFormat<String,String> getMapEntryFormat();
	
	public abstract LinkedHashSetFormat<K> getSetFormat();
	
	public abstract ListFormat<V> getListFormat();
	
	
	/*************************************/
	//	Map Methods
	/*************************************/
	
	public <S extends K> String formatKey(S key) {
		return getKeyFormatter().format(key);
	}
	
	public <T extends V> String formatValue(T value) {
		return getValueFormatter().format(value);
	}
	
	public String formatKeys(Set<? extends K> keys) {
		return getSetFormat().format(keys);
	}
	
	public String formatValues(List<? extends V> values) {
		return getListFormat().format(values);
	}
	
	
	/**
	 * Values are collected in the map's entrySet iteration order, so the output order follows the
	 * map type passed in.
	 */
	public String formatValues(Map<? extends K, ? extends V> map) {
		List<V> values = new LinkedList<V>();
		for (Map.Entry<? extends K,? extends V> e : map.entrySet()) {
			values.add(e.getValue());
		}
		
		return getListFormat().format(values);
	}
	
	/**
	 * Each side is first turned into text by its element formatter; only then does the
	 * string-to-string entry format join the two.
	 */
	public <S extends K, T extends V> String formatPair(S key, T value) {
		String k = formatKey(key);
		String v = formatValue(value);
		
		return getMapEntryFormat().formatPair(k, v);
	}
	
	public String formatPair(Map.Entry<? extends K, ? extends V> entry) {
		return formatPair(entry.getKey(), entry.getValue());
	}
		
	public K parseKey(String key) {
		return getKeyParser().parse(key);
	}
	
	public V parseValue(String value) {
		return getValueParser().parse(value);
	}
	
	/**
	 * The entry format checks the delimiter and both sides as raw strings before either side is
	 * parsed into K or V.
	 */
	public Map.Entry<K,V> parsePair(String mapEntry) {
		Map.Entry<String,String> e = getMapEntryFormat().parsePair(mapEntry);
		
		K key = getKeyParser().parse(e.getKey());
		V value = getValueParser().parse(e.getValue());
		
		// Wrapping the pair in a singletonMap gives an immutable entry, so setValue on the result
		// throws UnsupportedOperationException.
		Map<K,V> m = Collections.singletonMap(key, value);
		return m.entrySet().iterator().next();
	}
	
	public LinkedHashSet<K> parseAllKeys(String allKeys) {
		return getSetFormat().parse(allKeys);
	}
	
	public List<V> parseAllValues(String allValues) {
		return getListFormat().parse(allValues);
	}
	
	/**
	 * The counts must match exactly; for example, two keys with one value throws a FormatException
	 * that quotes both lists.
	 */
	public Map<K,V> parseAllValues(LinkedHashSet<? extends K> allkeys, String allValues) {
		List<V> values = parseAllValues(allValues);
		
		int varSize = allkeys.size();
		int valSize = values.size();
		if (varSize != valSize) {
			String s = "There are "+varSize+" keys in '"+formatKeys(allkeys)+
					"' but there are "+valSize+" values in '"+formatValues(values)+"'.";
			throw new FormatException(s);
		}
		
		//+1 is for zero values, then don't want empty list. Note: resizing is only done if size() > capacity*loadFactor
		//LinkedHashMap is ordered in such a way that iterator's return keys in the order added.
		Map<K,V> map = new LinkedHashMap<K,V>(varSize+1);
		
		// Because the sizes were checked above, the value iterator never runs out before the key
		// iterator, and keys pair with values by position.
		Iterator<? extends K> i = allkeys.iterator();
		Iterator<V> j = values.iterator();
		while(i.hasNext()) {
			map.put(i.next(), j.next());
		}
		
		return map;
	}
	
	/**
	 * Keys are parsed first, so a duplicate key throws before the values text is examined.
	 */
	public Map<K,V> parseAllPairs(String allkeys, String allValues) {
		LinkedHashSet<K> keys = parseAllKeys(allkeys);
		return parseAllValues(keys, allValues);
	}
}
