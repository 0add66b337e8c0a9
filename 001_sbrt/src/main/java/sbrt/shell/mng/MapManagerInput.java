/*
 * Immutable ManagerInput over an insertion-ordered snapshot of the given map, with an optional
 * name that error messages quote.
 */
package sbrt.shell.mng;

import java.util.LinkedHashMap;
import java.util.Map;

import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.shell.ApplicationException;

public class MapManagerInput<K, V> implements ManagerInput<K, V> {

    private final UnmodifiableMap<K, V> input;
    private final String name;

    public MapManagerInput(Map<K, V> input, String name) {
	// Copies into a new map so later changes to the caller's map do not show here; size + 1 at
	// load factor 1.0 avoids a rehash.
	Map<K, V> temp = new LinkedHashMap<K, V>(input.size() + 1, 1.0F);
	for (Map.Entry<K, V> e : input.entrySet()) {
	    temp.put(e.getKey(), e.getValue());
	}
	this.input = new UnmodifiableMap<K, V>(temp);
	this.name = name;
    }

    public MapManagerInput(Map<K, V> input) {
	this(input, null);
    }

    public boolean hasValueFor(Object key) {
	return this.input.containsKey(key);
    }

    public V getOptionalValue(Object key) {
	return this.input.get(key);
    }

    public V getRequiredValue(Object key) {
	V value = getOptionalValue(key);
	// A key mapped to null fails like an absent key, e.g. key Seed and name run1 give "No value
	// was provided for 'Seed' in 'run1'."
	if (value == null) {
	    String message = "No value was provided for '" + key
		    + (this.name == null ? "" : "' in '" + this.name) + "'.";
	    throw new ApplicationException(message);
	}
	return value;
    }

    /**
     * Each call returns a new mutable copy, so callers such as check can remove keys without
     * affecting this object.
     */
    public Map<K, V> toMap() {
	LinkedHashMap<K, V> input = new LinkedHashMap<K, V>(this.input.size() + 1, 1.0F);
	input.putAll(this.input);
	return input;
    }

    public String getName() {
	return this.name;
    }

}
