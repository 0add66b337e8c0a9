/*
 * Reads a file of key/value lines into one ordered, unmodifiable map. The file is parsed the first
 * time the map is requested, and the result is cached. Each line goes through the map format's
 * parsePair. A bad line, a repeated key or a missing required key raises a FormatException that
 * names the file. The iterator presents the whole file as a single map element.
 */
package sbrt.shell.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.MapFormat;

public class RomiFile<K, V> extends AbstractMapInputFile<K, V> {
	
    /**
     * Null until parsing first succeeds; if parseFile throws, it stays null and the next getMap
     * call parses the file again.
     */
    private UnmodifiableMap<K, V> map;	

	public RomiFile(String fileName, FileFormat fileFormat
						, Set<? extends K> requiredKeys
						, MapFormat<K, V> mapFormat) {
		super(fileName, fileFormat, requiredKeys, mapFormat);
	}
	
	public RomiFile(String fileName, FileFormat fileFormat 
						, MapFormat<K, V> mapFormat) {
		super(fileName, fileFormat, mapFormat);
	}
	
	public RomiFile(String fileName, MapFormat<K, V> mapFormat) {
		super(fileName, FileFormat.TEXT, mapFormat);
	}
	
	public RomiFile(String fileName, Set<? extends K> requiredKeys, MapFormat<K, V> mapFormat) {
		super(fileName, FileFormat.TEXT, requiredKeys, mapFormat);
	}	
	
	public UnmodifiableMap<K,V> getMap() {
		if (map == null) {
			map = parseFile();
		}
		return map;
	}
	
	public UnmodifiableSet<K> getKeys() {
		return getMap().keySet();
	}
	
	private UnmodifiableMap<K, V> parseFile() {
		MapFormat<K, V> mapFormat = getMapFormat();
		@SuppressWarnings("unchecked")
		Set<K> requiredKeys = (Set<K>) getRequiredKeys();
		// The required-key count plus one is only a starting capacity; the map still grows for
		// larger files.
		Map<K, V> m = new LinkedHashMap<K, V>(requiredKeys.size()+1);
		Iterator<String> i = lineIterator();
		while (i.hasNext()) {
			String line = i.next();
			Map.Entry<K,V> entry = null;

			try {
				// The format's message is rethrown with the offending line and the file name
				// prepended, so the error shows where parsing failed.
				entry = mapFormat.parsePair(line);
			} catch (FormatException e) {
				String s = new StringBuilder("A problem occurred while parsing the line '").append(line).append(
				"' in the file '").append(getCanonicalName()).append("'. ").append(
						e.getMessage()).toString();
				throw new FormatException(s);
			}
			K variable = entry.getKey();
			// Keys are never overwritten: if two lines parse to the same key, the second line
			// throws.
			if (m.containsKey(variable)) {
				String s = new StringBuilder("The entry '").append(mapFormat.formatKey(
						variable))
						.append("' appears more than once in the file '").append(
								getCanonicalName()).append("'.").toString();
				throw new FormatException(s);
			}
			m.put(variable, entry.getValue());
		}

		// Make sure all the required keys exist
		for (K variable : requiredKeys) {
			// This check runs only after every line has parsed, so a missing required key is
			// reported last.
			if (!m.containsKey(variable)) {
				String s = new StringBuilder("The file '").append(
						getCanonicalName()).append(
						"' does not contain an entry for '").append(
						mapFormat.formatKey(variable)).append("'.").toString();
				throw new FormatException(s);
			}
		}
		return new UnmodifiableMap<K, V>(m);
	}	
	
	/**
	 * Each call returns a fresh iterator that yields the parsed map exactly once; its next call
	 * triggers parsing if that has not happened yet.
	 */
	public Iterator<Map<K, V>> iterator() {
		return new Iterator<Map<K, V>>() {
			private boolean hasNext = true;
			public boolean hasNext() {
				return hasNext;
			}

			public Map<K, V> next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				hasNext = false;
				return getMap();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
