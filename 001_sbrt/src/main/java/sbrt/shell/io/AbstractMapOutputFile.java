package sbrt.shell.io;

import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.MapFormat;

/**
 * AbstractMapOutputFile is a partial implementation of the
 * MapTextOutputFile interface.
 *
 * @param <K>
 *    the type of keys of the Maps to be output
 * @param <V>
 *    the type of values of the Maps to be output
 */
public abstract class AbstractMapOutputFile<K, V> implements MapTextOutputFile<K, V> {

    //  INSTANCE FIELDS

    /**
     * The Basic File that provides the methods for managing the File.
     */
    private final TextOutputFile<String> file;
    
    /**
     * The MapFormat to be used to format data in the file.
     */
    private final MapFormat<K, V> mapFormat;


    /**
     * The set of variables to be output on each line
     * of the file.
     */
    private final UnmodifiableSet<K> keys;



    //  CONSTRUCTORS

    /**
     * Constructs a AbstractMapOutputFile.
     *
     * @param fileName
     *         the name of the file
     * @param fileFormat
     *         the FileFormat for the file
     * @param keys
     *         set of the variables to be written in
     *         the columns
     * @param mapFormat
     *         the MapFormat to be used for formatting data
     */
    public AbstractMapOutputFile(String fileName, FileFormat fileFormat, Set<? extends K> keys, MapFormat<K, V> mapFormat) {
        file = TextOutputFile.getBasic(fileName, fileFormat);
        Util.nullCheck(mapFormat);
        this.mapFormat = mapFormat;

        // A null key set means no filtering; getFilterKeys then returns null and callers must
        // allow for it.
        if (keys == null) {
            this.keys = null;
        } else {
            // The copy keeps the caller's order, which becomes the column order of the output.
            Set<K> s = new LinkedHashSet<K>(keys);
            this.keys = new UnmodifiableSet<K>(s);
        }
    }


    /**
     * Constructs a AbstractMapOutputFile.
     *
     * @param fileName
     *         the name of the file
     * @param fileFormat
     *         the FileFormat for the file
     * @param allVariables
     *         the parseable string containing the variables for the columns
     * @param mapFormat
     *         the MapFormat to be used for formatting data
     *
     */
    public AbstractMapOutputFile(String fileName, FileFormat fileFormat, String allVariables, MapFormat<K, V> mapFormat) {
        // mapFormat is dereferenced here before the null check in the delegated constructor, so a
        // null format fails with a NullPointerException.
        this(fileName, fileFormat, mapFormat.parseAllKeys(allVariables), mapFormat);
    }


    /**
     * Constructs a AbstractMapOutputFile that includes all keys
     * of the Map to be written.
     *
     * @param fileName
     *         the name of the file
     * @param fileFormat
     *         the FileFormat for the file
     * @param mapFormat
     *         the MapFormat to be used for formatting data
     */
    public AbstractMapOutputFile(String fileName, FileFormat fileFormat, MapFormat<K, V> mapFormat) {
        // The cast picks the Set overload; a bare null would be ambiguous with the String
        // overload.
        this(fileName, fileFormat, (Set<K>) null, mapFormat);
    }


    /**
     * Returns the set of keys that will be used to filter
     * the Map output. If null is returned, the
     * OutputFile will not filter. If the returned set is not
     * null, every Map to be written must contain mappings
     * for all the keys in the set. 
     * 
     * @return
     *        the set of keys that will be used for filtering the Map output
     */
    public UnmodifiableSet<K> getFilterKeys() {
        return keys;
    }


    /**
     * Gets the MapFormat that will be used to format each
     * Map output to the file.
     *
     * @return
     *        the MapFormat that describes each line to be output
     */
    public MapFormat<K, V> getMapFormat() {
        return mapFormat;
    }


    /**
     * Writes line to the file.
     *
     * @param line
     *        the line to be written
     */
    protected final void writeLine(String line) {
        file.writeLine(line);
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextOutputFile#close()
     */
    public void close() {
        file.close();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextOutputFile#getName()
     */
    public final String getName() {
        return file.getName();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextOutputFile#getOriginalName()
     */
    public final String getOriginalName() {
        return file.getOriginalName();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextOutputFile#getCanonicalName()
     */
    public final String getCanonicalName() {
        return file.getCanonicalName();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextOutputFile#isClosed()
     */
    public boolean isClosed() {
        return file.isClosed();
    }

    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextOutputFile#breakPoint()
     */
    public void breakPoint() {
        file.breakPoint();
    }
}
