package sbrt.shell.io;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.utilities.Util;
import sbrt.shell.text.MapFormat;

/**
 * Class ComiFileSource iterates over a list of
 * String that represent the names of ComiFile objects. 
 *
 */
public class ComiFileSource<K, V> implements Iterator<ComiFile<K, V>> {

    //  INSTANCE FIELDS

    /**
     * The iterator for the list of the files.
     */
    private final Iterator<String> fileNameSource;

    /**
     * FileFormat for the files.
     */
    private final FileFormat fileFormat;
    
    /**
     * The set of keys of the line maps.
     */
    private final Set<? extends K> keys;
    
    /**
     * An MapFormat objects that describes a line of the files.
     */
    private final MapFormat<K, V> lineFormat;


    //  CONSTRUCTORS

    /**
     * Constructs a ComiFileSource.
     *
     * @param fileNameSource
     *           an Iterator that iterates over file names
     * @param fileFormat
     *           the FileFormat for the files
     * @param requiredKeys
     *           the set of keys required in a line
     * @param mapFormat
     *           an MapFormat object describing the format of lines in the file
     */
    public ComiFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, Set<? extends K> requiredKeys, MapFormat<K, V> mapFormat) {
        // All four arguments are required; an empty requiredKeys set means no key is required.
        Util.nullCheck(fileNameSource);
        Util.nullCheck(fileFormat);
        Util.nullCheck(requiredKeys);
        Util.nullCheck(mapFormat);

        this.fileNameSource = fileNameSource;
        this.fileFormat = fileFormat;
        // The same set is passed to every ComiFile built by next, and each one copies it.
        this.keys = requiredKeys;
        lineFormat = mapFormat;
    }


    /**
     * Constructs a ComiFileSource with the text FileFormat.
     *
     * @param fileNameSource
     *           an Iterator that iterates over file names
     * @param requiredKeys
     *           the set of keys required in a line
     * @param mapFormat
     *           an MapFormat object describing the format of lines in the file
     */
    public ComiFileSource(Iterator<String> fileNameSource, Set<? extends K> requiredKeys, MapFormat<K, V> mapFormat) {
        this(fileNameSource, FileFormat.TEXT, requiredKeys, mapFormat);
    }


    /**
     * Constructs a ComiFileSource without Variable filtering.
     *
     * @param fileNameSource
     *        an Iterator that iterates over file names
     * @param fileFormat
     *        the FileFormat for the files
     * @param mapFormat
     *        an MapFormat object describing the format of data in the file
     */
    public ComiFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, MapFormat<K, V> mapFormat) {
        // The empty set stands for no required keys, since this class does not accept null.
        this(fileNameSource, fileFormat, Collections.<K>emptySet(), mapFormat);
    }


    

    //  COMMANDS

    /**
     * Gets the MapFormat for the lines in the files.
     *
     * @return
     *          an MapFormat used for lines in the file
     */
    public MapFormat<K, V> getLineFormat() {
        return lineFormat;
    }
    
    /**
     * Gets the FileFormat used by the ComiFiles
     * 
     * @return  FileFormat for the ComiFiles
     */
    public FileFormat getFileFormat() {
        return fileFormat;
    }


    /**
     * Returns true if this iterator has more elements when
     * traversing the list in the forward direction. (In other
     * words, returns true if next would return
     * an element rather than throwing an exception.)
     *
     * @return 
     *       true if the iterator has more elements when
     *       traversing the list in the forward direction
     */
    public boolean hasNext() {
        // Only reflects whether names remain; whether the next file exists or is readable shows up
        // only when next builds it.
        return fileNameSource.hasNext();
    }


    /**
     * Returns the next element from the iteration.
     *
     * @return 
     *        the next element from the iteration
     *        
     * @throws NoSuchElementException 
     *        iteration has no more elements
     */
    public ComiFile<K, V> next() {
        // Each call builds a new ComiFile for the next name.
        String fileName = fileNameSource.next();
        return new ComiFile<K, V>(fileName, fileFormat, keys, lineFormat);
    }


    /**
     * Removes from the underlying collection the file
     * returned by the iterator. This method can be
     * called only once per call to next. The behavior
     * of an iterator is unspecified if the underlying
     * collection is modified while the iteration is in
     * progress in any way other than by calling this method.
     * 
     * @throws UnsupportedOperationException
     *        remove operation is not supported by this iterator 
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
