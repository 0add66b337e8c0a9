package sbrt.shell.io;

/**
 * A {@link MapOutputFile} that receives data in the form of a {@code Map} and writes that data to a plain text file.
 * The structure of the {@code Map} represented in the file is defined by a {@link MapFormat}.
 *
 * @param <K> the type of the keys in the file.
 * @param <V> the type of the values in the file.
 */
public interface MapTextOutputFile<K,V> extends MapTextFile<K,V>, MapOutputFile<K,V> {
}
