/*
 * Builds a RomoFile writer for each name drawn from a file-name iterator; all writers share one
 * file format, one map format and one filter-key set. The filter keys can be given as a set, as a
 * string parsed by the map format's parseAllKeys, or as null. With null, every produced file
 * writes all entries.
 */
package sbrt.shell.io;

import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.utilities.Util;
import sbrt.shell.text.MapFormat;

public class RomoFileSource<K, V> implements Iterator<RomoFile<K, V>> {

    private final Iterator<String> fileNameSource;
    private final FileFormat fileFormat;
    private final Set<? extends K> keys;
    private final MapFormat<K, V> lineFormat;

    public RomoFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, Set<? extends K> keys, MapFormat<K, V> mapFormat) {
        Util.nullCheck(fileNameSource);
        Util.nullCheck(fileFormat);
        Util.nullCheck(mapFormat);
        // keys can be null
        this.fileNameSource = fileNameSource;
        this.fileFormat = fileFormat;
        this.keys = keys;
        this.lineFormat = mapFormat;
    }

    public RomoFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, String keys, MapFormat<K, V> mapFormat) {
        // The key string is parsed once, here, so every produced file shares the same parsed set.
        this(fileNameSource, fileFormat, mapFormat.parseAllKeys(keys), mapFormat);
    }

    public RomoFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, MapFormat<K, V> mapFormat) {
        // null keys mean that no keys are filtered
        this(fileNameSource, fileFormat, (Set<K>)null, mapFormat);
    }

    public MapFormat<K, V> getLineFormat() {
        return lineFormat;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public boolean hasNext() {
        return fileNameSource.hasNext();
    }

    /**
     * Each call creates a new RomoFile for the next name; nothing is cached between calls.
     */
    public RomoFile<K, V> next() {
        String fileName = fileNameSource.next();
        return new RomoFile<K, V>(fileName, fileFormat, keys, lineFormat);
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
