/*
 * Turns a sequence of file names into RomiFile readers that share one file format, one
 * required-key set and one map format. Each next call takes the next name and builds a new
 * RomiFile. Parsing happens later, when that file's map is requested.
 */
package sbrt.shell.io;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.utilities.Util;
import sbrt.shell.text.MapFormat;

public class RomiFileSource<K, V> implements Iterator<RomiFile<K, V>> {


    private final Iterator<String> fileNameSource;
    private final FileFormat fileFormat;
    private final Set<? extends K> keys;
    private final MapFormat<K, V> lineFormat;

    public RomiFileSource(Iterator<String> fileNameSource
                              , FileFormat fileFormat
                              , Set<? extends K> requiredKeys
                              , MapFormat<K,V> mapFormat) {
        // Every argument goes through Util.nullCheck. The shorter constructors pass an empty set,
        // which means no key is required in any produced file.
        Util.nullCheck(fileNameSource);
        Util.nullCheck(fileFormat);
        Util.nullCheck(requiredKeys);
        Util.nullCheck(mapFormat);
        this.fileNameSource = fileNameSource;
        this.fileFormat = fileFormat;
        this.keys = requiredKeys;
        this.lineFormat = mapFormat;
    }


    public RomiFileSource(Iterator<String> fileNameSource
                        , FileFormat fileFormat
                        , MapFormat<K, V> mapFormat) {
        this(fileNameSource, fileFormat, Collections.emptySet() ,mapFormat);
    }

    public RomiFileSource(Iterator<String> fileNameSource, MapFormat<K, V> mapFormat) {
        this(fileNameSource, FileFormat.TEXT, Collections.emptySet(), mapFormat);
    }

    public MapFormat<K, V> getLineFormat() {
        return lineFormat;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /**
     * Exhaustion follows the name source; when no names remain, next propagates whatever that
     * iterator throws.
     */
    public boolean hasNext() {
        return fileNameSource.hasNext();
    }

    public RomiFile<K, V> next() {
        String fileName = fileNameSource.next();
        return new RomiFile<K,V>(fileName, fileFormat, keys, lineFormat);
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
