package sbrt.shell.io;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An instance of this class is used for writing to files
 * consisting of a sequential objects stored in binary format.
 * This class exposes a similar interface to the
 * class {@link DsvFile DsvFile} but instances of this
 * class are able to store different types of Objects faithfully (as
 * opposed to a text file where the values are converted to text
 * by the {@link Object#toString() toString()} function).
 * Disadvantages are that the files are not interpretable by some other programs
 * (although interpretable by this one) and some data is pushed downstream with the
 * information resulting in bulkier files.
 *
 * The first object written to the file is the array of keys; each
 * following object is an array of the values bound to those keys,
 * in the same order.
 *
 */
public class SmoFile<K,V> extends SerializedOutputFile<Map<? extends K,? extends V>>
                          implements MapOutputFile<K,V> {

    private final K[] keys;

    /**
     * Constucs a new instance of this class that provides a
     * handle to initiate storage of (key,value) information to
     * the file denoted by the given <tt>fileName</tt>.
     *
	 * @param fileName the name of the file to which data will be saved
	 * @param keys the keys that are guarenteed to be included in any map added to
     *  this class in the {@link #addData(Map) addData(Map)} method.
     *
	 * @throws ApplicationException if there is an
     *   I/O error while trying to create the new file
	 */
    public SmoFile(String fileName, final FileFormat fileFormat, Set<? extends K> keys){
        super(fileName, fileFormat);
		// A generic array can't be created directly, so an Object array is cast. Keys are copied
		// in the set's iteration order, which fixes the column order of every row.
		K obj[] = (K[])new Object[keys.size()];
		int i = 0;
		for(K k : keys)
			obj[i++] = k;

		this.keys = obj;
		// Written here so the key array is always the first object, before any row.
		writeObject(obj);
    }

	/**
	 * Gets the keys for this data set.
	 */
	public Set<K> getFilterKeys() {
		// A new set on every call, so callers can't change the keys; length plus one with load
		// factor 1.0 avoids rehashing.
		Set<K> keyCpy = new LinkedHashSet<K>(keys.length + 1, 1F);
		for(K k : keys) keyCpy.add(k);
		return keyCpy;
	}

    /**
     * Adds the given row of data to this file.
     * All keys in the underlying <tt>Map</tt> must
     * be non-null.
     *
     * @param map the non-null Map to save to the underlying file.  
     * @throws IllegalArgumentException if the given Map does not contain
     *   all the keys that be added to any map given to this class in
     *   <tt>addData(Map)</tt>.
     * @throws IllegalStateException if this instance of
     *    this class has already been closed.
     * @throws ApplicationException if a write-time problem occured
     */
    @Override
    public void addData(Map<? extends K,? extends V> map){
        // Only the fixed keys are read, in header order; extra map entries are ignored. A missing
        // key or null value throws before the row is written.
        Object values[] = new Object[keys.length];
        for(int i=0; i<keys.length; ++i){
            K k = keys[i];
            V v = map.get(k);
            if(v == null)
                throw new IllegalArgumentException("A value wasn't provided for: " + k);
			values[i] = v;
        }
        writeObject(values);
    }
}
