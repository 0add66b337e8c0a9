package sbrt.shell.io;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.MapFormat;

/**
 * AbstractMapInputFile is a partial implementation of the
 * MapTextInputFile interface.
 *
 * @param <K>
 *           the type of key for the Maps to which the lines are parsed
 * @param <V>
 *           the type of value for the Maps to which the lines are parsed
 */
public abstract class AbstractMapInputFile<K, V> implements MapTextInputFile<K, V> {

    //  INSTANCE FIELDS

    /**
     * The Basic File that provides the file IO for management of the File. 
     */
    private final TextInputFile<String> file;

    /**
     * The MapFormat that describes the format of lines in the file.
     */
    private final MapFormat<K, V> mapFormat;

    /**
     * A set of keys that every line in the file must contain.
     */
    private final UnmodifiableSet<K> requiredKeys;


    //  CONSTRUCTORS

    /**
     * Construct an AbstractMapFile.
     *
     * @param fileName
     *            the name of the file
     * @param fileFormat
     *            the file format
     * @param requiredKeys
     *            a set of keys that must be present in every line of the file
     * @param mapFormat
     *            the MapFormat that describes the lines in the file
     */
    public AbstractMapInputFile(String fileName, FileFormat fileFormat, Set<? extends K> requiredKeys, MapFormat<K, V> mapFormat) {
        file = TextInputFile.getBasic(fileName, fileFormat);
        // mapFormat must not be null; requiredKeys is read without a null check, so null fails
        // with a NullPointerException.
        Util.nullCheck(mapFormat);
        this.mapFormat = mapFormat;

        // A capacity of size + 1 with a load factor of 1.0 holds every key without rehashing.
        int size = requiredKeys.size() + 1;
        Set<K> s = new LinkedHashSet<K>(size, 1.0f);
        // The keys are copied in the caller's iteration order, so later changes to the caller's
        // set have no effect here.
        s.addAll(requiredKeys);
        this.requiredKeys = new UnmodifiableSet<K>(s);
    }

    /**
     * Construct an AbstractMapFile.
     *
     * @param fileName
     *            the name of the file
     * @param fileFormat
     *            the file format
     * @param mapFormat
     *            the MapFormat that describes the lines in the file
     */
    public AbstractMapInputFile(String fileName, FileFormat fileFormat, MapFormat<K, V> mapFormat) {
        file = TextInputFile.getBasic(fileName, fileFormat);
        Util.nullCheck(mapFormat);
        this.mapFormat = mapFormat;

        // With an empty set getRequiredKeys never returns null, and the required-key check in
        // subclasses always passes.
        Set<K> empty = Collections.<K>emptySet();
        requiredKeys = new UnmodifiableSet<K>(empty);
    }


    //  METHODS

    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.TextInputFile#getRequiredKeys()
     */
    public UnmodifiableSet<K> getRequiredKeys() {
        return requiredKeys;
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.TextInputFile#getMapFormat()
     */
    public MapFormat<K, V> getMapFormat() {
        return mapFormat;
    }


    /**
     * Returns an iterator over the lines in the file.
     *
     * @return
     *            an iterator over the lines in the file
     */
    protected final TextFileLineIterator<String> lineIterator() {
        return file.lineIterator();
    }




    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextInputFile#close()
     */
    public void close() {
        file.close();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextInputFile#getOriginalName()
     */
    public final String getOriginalName() {
        return file.getOriginalName();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextInputFile#getCanonicalName()
     */
    public final String getCanonicalName() {
        return file.getCanonicalName();
    }


    /*
     * (non-Javadoc)
     * @see sbrt.shell.io.MapTextInputFile#isClosed()
     */
    public boolean isClosed() {
        return file.isClosed();
    }
}
