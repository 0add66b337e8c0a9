package sbrt.shell.io;

import sbrt.shell.text.MapFormat;

/**
 * A map file that uses a {@link MapFormat} to represent the map in plain text.
 * A {@code MapTextFile} is either a {@link MapInputFile} or a {@link MapOutputFile}.
 * 
 * @param <K> the type of the keys in the file.
 * @param <V> the type of the values in the file.
 */
public interface MapTextFile<K, V> extends SbrtFile {
    public MapFormat<K, V> getMapFormat();
}
