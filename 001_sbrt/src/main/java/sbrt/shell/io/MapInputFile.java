package sbrt.shell.io;

import java.util.Map;

/**
 * This type represents an input file that can provide a {@link Map}.
 * 
 * @param <K> the type of the keys in the {@code Map}.
 * @param <V> the type of the values in the {@code Map}.
 */
public interface MapInputFile<K, V> extends InputFile<Map<K,V>> {
	
}
