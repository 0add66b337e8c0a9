package sbrt.shell.io;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.math.algebra.TreeMatrix;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.MapFormat;

/**
 * ComiFile is a class that represents an SBRT-format concentration
 * observations input file.
 *
 * @param <K>
 *           the type of keys of the Maps to which the lines are parsed
 * @param <V>
 *           the type of values of the Maps to which the lines are parsed
 */
public class ComiFile<K, V> extends AbstractMapInputFile<K, V> {

    //  STATIC METHODS
    
    /**
     * Builds a SparseDoubleMatrix from Data contained in a ComiFile.
     * 
     * @param file
     *         the ComiFile that contains the data
     *         
     * @return
     *         the SparseDoubleMatrix that contains the data
     */
    public static SparseDoubleMatrix<Integer, String> getMatrix(ComiFile<String, Double> file) {        

        TreeMatrix<Integer, String> matrix = new TreeMatrix<Integer, String>();
        
        // Rows are numbered from 1 in file order; the header line is not a row because iteration
        // starts after it.
        Integer rowIndex = 1;
        for (Map<String, Double> map : file) {
        	for (Map.Entry<String, Double> e : map.entrySet())
        		matrix.setElement(rowIndex, e.getKey(), e.getValue());
        	++rowIndex;
        }

        return matrix;
    }
    
    
    //  INSTANCE FIELDS

    /**
     * A LinkedHashSet containing the keys of each line.
     * This variable makes it possible to avoid repeatedly opening the input file.
     */
    private Set<K> keys;


    //  CONSTRUCTORS

    /**
     * Constructs a ComiFile.
     *
     * @param fileName
     *            the name of the file
     * @param fileFormat
     *            the format of the file
     * @param requiredKeys
     *            a set of keys that must be present in every line of the file
     * @param mapFormat
     *            the MapFormat that describes the lines in the file
     */
    public ComiFile(String fileName, FileFormat fileFormat, Set<? extends K> requiredKeys, MapFormat<K, V> mapFormat) {
        super(fileName, fileFormat, requiredKeys, mapFormat);
    }


    /**
     * Constructs a ComiFile.
     *
     * @param fileName
     *            the name of the file
     * @param fileFormat
     *            the FileFormat of the file
     * @param mapFormat
     *            the MapFormat that describes the lines in the file
     */
    public ComiFile(String fileName, FileFormat fileFormat, MapFormat<K, V> mapFormat) {
        super(fileName, fileFormat, mapFormat);
    }


    /**
     * Constructs a ComiFile with the text FileFormat.
     *
     * @param fileName
     *            the name of the file
     * @param mapFormat
     *            the MapFormat that describes the lines in the file
     */
    public ComiFile(String fileName, MapFormat<K, V> mapFormat) {
        super(fileName, FileFormat.TEXT, mapFormat);
    }


    
    //  INSTANCE METHODS

    /**
     * Returns a Set containing the keys of each line in the file.
     * The keys are in the same order as the corresponding values
     * in each line.
     *
     * @return
     *            a Set containing the keys of each line in the file
     */
    public Set<K> getKeys() {
        // The header is read only once; later calls return the cached set even if the file
        // changes.
        if (keys != null)
            return keys; // already computed once

        TextFileLineIterator<String> i = lineIterator();
        try {
            keys = getKeys(i);
        } finally {
            // The line iterator is closed as soon as the header has been read.
            i.close();
        }
        return keys;
    }


    
    private LinkedHashSet<K> getKeys(TextFileLineIterator<String> i) {
        // The first line is the header; a file without one is rejected as empty.
        if (!i.hasNext()) {
            String s = "The file '"  + getCanonicalName() + "' appears to be empty.";
            throw new FormatException(s);
        }

        String line = i.next();
        return parseHeader(line);
    }


    /**
     * Returns a new unmodifiable Iterator that iterates 
     * over the lines in the file, parsing them into
     * new Maps as it goes.
     *
     * @return an Iterator for a ComiFile
     * 
     */
    public Iterator<Map<K, V>> iterator() {
        return iterator(0);
    }


    /**
     * Returns a new unmodifiable Iterator that iterates 
     * over the lines in the file, parsing them into
     * new Maps as it goes.
     *
     * @param mapIndex
     *            the number of data lines to skip
     *
     * @return an Iterator for a ComiFile
     */
    public Iterator<Map<K, V>> iterator(int mapIndex) {
        // Each call opens a new line iterator and parses the header again, independent of the
        // cached keys.
        final TextFileLineIterator<String> i = lineIterator();
        
        final LinkedHashSet<K> variables;
        final MapFormat<K, V> vectorFormat = getMapFormat();

        try {
            variables = getKeys(i);

            // Skips mapIndex data lines; a file with fewer lines gives IndexOutOfBoundsException, and
            // zero or a negative index skips none.
            for (int index = 0; index < mapIndex; ++index) {
                if (!i.hasNext())
                   throw new IndexOutOfBoundsException();
                else i.next();
            }
        } catch (RuntimeException e) {
            i.close();
            throw e;
        }
        
        return new Iterator<Map<K, V>>() {
            @Override
			public Map<K, V> next() {
                String nextLine = i.next();
                // Every data line is parsed against the header keys, in header order.
                return vectorFormat.parseAllValues(variables, nextLine);
            }

            @Override
			public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public void remove() {
            	throw new UnsupportedOperationException();
            }
        };
    }


    private LinkedHashSet<K> parseHeader(String headerString) {
        MapFormat<K, V> vectorFormat = getMapFormat();

        LinkedHashSet<K> allVariables = null;
        try {
            // The parse error is rethrown with the file name so the message says which file
            // failed.
            allVariables = vectorFormat.parseAllKeys(headerString);
        } catch (FormatException e) {
            String s = "An error occurred while parsing the file '" +  getCanonicalName() + "'. " + e.getMessage();
            throw new FormatException(s);
        }

        // ensure that all the required variables are included
        for (K variable : getRequiredKeys()) {
            if (!allVariables.contains(variable)) {
                String s = "The file '" +  getCanonicalName() + "' does not contain an entry for '" + vectorFormat.formatKey(variable) + "'.";
                throw new FormatException(s);
            }
        }

        return allVariables;
    }
}
