package sbrt.shell.io;

import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.utilities.Util;
import sbrt.shell.text.MapFormat;

/**
 * Class ComoFileSource iterates over a list of objects
 * that represent the names of ComoFile objects. 
 *
 */
public class ComoFileSource<K, V> implements Iterator<ComoFile<K, V>> {

    //  INSTANCE FIELDS

    /**
     * The source of file names (Iterator).
     */
    private final Iterator<String> fileNameSource;

    /**
     * The FileFormat for the files.
     */
    private final FileFormat fileFormat;


    /**
     * The set of the variables to be output to each file
     */
    private final Set<? extends K> outputVariables;

    /**
     * The MapFormat objects that describe the format of
     * the data in the output files.
     */
    private final MapFormat<K, V> lineFormat;


    //  CONSTRUCTORS

    /**
     * Constructs a ComoFileSource.
     *
     * @param fileNameSource
     *            the source of file names
     * @param fileFormat
     *            the format for the files
     * @param keys
     *            the set of the variables that will be output to each file.
     *            If null, then all variables will be included in the output
     * @param mapFormat
     *            the MapFormat objects that describe the format of the data
     */
    public ComoFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, Set<? extends K> keys, MapFormat<K, V> mapFormat) {
        // Unlike ComiFileSource, keys is not checked, because null is allowed here to mean all
        // variables.
        Util.nullCheck(fileNameSource);
        Util.nullCheck(fileFormat);
        Util.nullCheck(mapFormat);

        this.fileNameSource = fileNameSource;
        this.fileFormat = fileFormat;
        this.outputVariables = keys;
        lineFormat = mapFormat;
    }


    /**
     * Constructs a ComoFileSource.
     *
     * @param fileNameSource
     *            the source of file names
     * @param fileFormat
     *            the format for the files
     * @param keys
     *            a String that describes the variables that will be output to each file
     * @param mapFormat
     *            the MapFormat objects that describe the format of the data
     */
    public ComoFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, String keys, MapFormat<K, V> mapFormat) {
        // The key string is parsed once here; every ComoFile built afterwards receives the same
        // parsed set.
        this(fileNameSource, fileFormat, mapFormat.parseAllKeys(keys), mapFormat);
    }


    /**
     * Constructs a ComoFileSource which includes all variables
     * in the data.
     *
     * @param fileNameSource
     *        the source of file names
     * @param fileFormat
     *        the format for the files
     * @param mapFormat
     *        the MapFormat objects that describe the format of the data
     */
    public ComoFileSource(Iterator<String> fileNameSource, FileFormat fileFormat, MapFormat<K, V> mapFormat) {
        // The cast picks the Set overload; a bare null would be ambiguous with the String
        // overload.
        this(fileNameSource, fileFormat, (Set<K>) null, mapFormat);
    }


    
    

    //  COMMANDS

    /**
     * Gets the MapFormat used by the ComoFiles.
     *
     * @return
     *          an MapFormat object used by the ComoFiles
     */
    public MapFormat<K, V> getLineFormat() {
        return lineFormat;
    }

    /**
     * Gets the FileFormat used by the ComoFiles.
     * 
     * @return  FileFormat for the ComoFiles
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
        // Only reflects whether names remain in the source.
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
    public ComoFile<K, V> next() {
        String fileName = fileNameSource.next();
        // Constructing a ComoFile writes its header line immediately, so every call to next
        // produces a file with a header.
        return new ComoFile<K, V>(fileName, fileFormat, outputVariables, lineFormat);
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
