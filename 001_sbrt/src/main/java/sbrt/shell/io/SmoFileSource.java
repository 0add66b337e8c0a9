package sbrt.shell.io;

import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.utilities.Util;

/**
 * An instance of this class is used to get the next instance of a
 * {@link SmoFile SmoFile} for which data can be written.
 */
public class SmoFileSource<K,V> implements Iterator<SmoFile<K,V>> {

    private final Iterator<String> fileNameSource;
    private final FileFormat fileFormat;
    private final Set<? extends K> keys;

    /**
     * Creates a new instance of this class that
     * can be used to get separate <tt>SmoFile</tt> instances.
     *
     */
    public SmoFileSource(final Iterator<String> fileNameSource,
	                     final FileFormat fileFormat,
                         final Set<? extends K> keys){
        Util.nullCheck(fileNameSource);
		Util.nullCheck(fileFormat);
		Util.nullCheck(keys);
        this.fileNameSource = fileNameSource;
		this.fileFormat = fileFormat;
        // Kept by reference; each SmoFile copies the keys when built, so changes to the set affect
        // only files created afterwards.
        this.keys = keys;
    }

	/**
	 * @return the format of the files produced by this source
	 */
	public FileFormat getFileFormat() {
		return fileFormat;
	}

    public boolean hasNext(){
        return this.fileNameSource.hasNext();
    }

    public SmoFile<K,V> next(){
        String fileName = fileNameSource.next();
        // Every call creates a new file, and fails with ApplicationException if the name already
        // exists.
        return new SmoFile<K,V>(fileName, fileFormat, keys);
    }

    public void remove(){
        throw new UnsupportedOperationException();
    }
}
