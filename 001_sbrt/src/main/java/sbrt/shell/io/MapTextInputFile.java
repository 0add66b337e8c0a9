package sbrt.shell.io;

/**
 * A {@link MapTextInputFile} is a {@link MapInputFile} that gets its data in the form of a {@link Map} from a plain text file.
 * The structure of the Map represented in the file is defined by a {@link MapFormat}.
 *
 * @param <K> the type of the keys in the file.
 * @param <V> the type of the values in the file.
 */
public interface MapTextInputFile<K,V> extends MapTextFile<K,V>, MapInputFile<K,V> {
}
