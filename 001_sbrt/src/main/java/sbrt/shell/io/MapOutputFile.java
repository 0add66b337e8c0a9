package sbrt.shell.io;

import java.util.Map;
import java.util.Set;

/**
 * A common interface for files that are intended to
 * receive output from map data sources.
 * Objects can be added to an open output file
 * via the {@link #addData(Map)} method.
 * The output for each invocation of this method
 * will be appended to the {@code MapOutputFile}.
 */
public interface MapOutputFile<K, V>
		extends OutputFile<Map<? extends K, ? extends V>> {

    public Set<K> getFilterKeys();

    public void addData(Map<? extends K, ? extends V> vector);
}
