/*
 * Writes key/value data as formatted lines through the map format, one line per pair, optionally
 * restricted to a set of filter keys. A null filter set writes every pair. Otherwise, single pairs
 * outside the set are skipped, while for whole maps the filter keys decide what is written and
 * each one must have a value.
 */
package sbrt.shell.io;

import java.util.Map;
import java.util.Set;

import sbrt.shell.text.MapFormat;

public class RomoFile<K, V> extends AbstractMapOutputFile<K, V> {

    public RomoFile(String fileName, FileFormat fileFormat, Set<? extends K> rowHeaderVariables, MapFormat<K, V> mapFormat) {
        super(fileName, fileFormat, rowHeaderVariables, mapFormat);
    }

    public RomoFile(String fileName, FileFormat fileFormat, String allRowHeaderVariables, MapFormat<K, V> vectorFormat) {
        super(fileName, fileFormat, allRowHeaderVariables, vectorFormat);
    }

    public RomoFile(String fileName, FileFormat fileFormat, MapFormat<K, V> vectorFormat) {
        super(fileName, fileFormat, vectorFormat);
    }

    public RomoFile(String fileName, MapFormat<K, V> vectorFormat) {
        super(fileName, FileFormat.TEXT, vectorFormat);
    }

    /**
     * A pair whose key is not among the filter keys is dropped without error, unlike the map
     * variant, which throws when a filter key is missing.
     */
    public void addData(java.util.Map.Entry<? extends K, ? extends V> variableValuePair) {
	    MapFormat<K, V> vectorFormat = getMapFormat();
        Set<K> variables = getFilterKeys();
        if (variables == null) {
            writeLine(vectorFormat.formatPair(variableValuePair));
        } else {
            if (variables.contains(variableValuePair.getKey())) {
                writeLine(vectorFormat.formatPair(variableValuePair));
            }
        }
    }

	public void addData(Map<? extends K, ? extends V> vector) {
		MapFormat<K, V> vectorFormat = getMapFormat();
		Set<K> variables = getFilterKeys();
		if (variables == null) {
			// Dump everything out
			for (Map.Entry<? extends K, ? extends V> e : vector.entrySet()) {
				writeLine(vectorFormat.formatPair(e));
			}
		} else {
			// Dump out the variables provided
			for (K variable : variables) {
				V value = vector.get(variable);
				if (value == null) {
					String s = new StringBuilder("no value for: ").append(variable)
							.toString();
					throw new IllegalArgumentException(s);
				}
				writeLine(vectorFormat.formatPair(variable, value));
			}
		}
	}
}
