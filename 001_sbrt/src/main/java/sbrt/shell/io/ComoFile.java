package sbrt.shell.io;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.shell.text.MapFormat;

/**
 * ComoFile is a class for files that contain concentration observations using formats.
 *
 * @param <K>
 *           the type of keys of the Maps to which the lines are parsed
 * @param <V>
 *           the type of values of the Maps to which the lines are parsed
 */
public class ComoFile<K, V> extends AbstractMapOutputFile<K, V> {


    //  CONSTRUCTORS

    /**
     * Constructs a ComoFile.
     *
     * @param fileName
     *              the name of the file
     * @param fileFormat
     *              the FileFormat of the file
     * @param columnHeaderVariables
     *              a set containing the variables to be written in the columns
     * @param vectorFormat
     *              the MapFormat to be used for formatting data
     */
    public ComoFile(String fileName, FileFormat fileFormat, Set<? extends K> columnHeaderVariables, MapFormat<K, V> vectorFormat) {
        // The header line is written as soon as the file is constructed, before any data.
        super(fileName, fileFormat, columnHeaderVariables, vectorFormat);
        writeColumnHeaders();
    }


    /**
     * Constructs a ComoFile.
     *
     * @param fileName
     *              the name of the file
     * @param fileFormat
     *              the FileFormat of the file
     * @param allColumnHeaderVariables
     *              the variables to be used for the columns
     * @param vectorFormat
     *              the MapFormat to be used for formatting data
     */
    public ComoFile(String fileName, FileFormat fileFormat, String allColumnHeaderVariables, MapFormat<K, V> vectorFormat) {
        super(fileName, fileFormat, allColumnHeaderVariables, vectorFormat);
        writeColumnHeaders();
    }


    /**
     * Constructs a ComoFile with the text FileFormat.
     *
     * @param fileName
     *            the name of the file
     * @param columnHeaderVariables
     *              a set containing the variables to be written in the columns
     * @param vectorFormat
     *            the MapFormat to be used for formatting data
     */
    public ComoFile(String fileName, Set<? extends K> columnHeaderVariables, MapFormat<K, V> vectorFormat) {
        super(fileName, FileFormat.TEXT, columnHeaderVariables, vectorFormat);
        writeColumnHeaders();
    }


    private void writeColumnHeaders() {
        MapFormat<K, V> format = getMapFormat();
        Set<K> columnHeaderVariables = getFilterKeys();
        // The header lists the filter keys in their set order; addData writes values in the same
        // order so columns line up.
        writeLine(format.formatKeys(columnHeaderVariables));
    }


    /**
     * Adds data from a Map that is to be formatted
     * and places in the correct order in the ComoFile.
     *
     * @param map
     *            the Map with data that is to be formatted
     */
    public void addData(Map<? extends K, ? extends V> map) {
        List<V> values = new LinkedList<V>();
        // Values are collected in filter-key order so each one falls under its header column.
        for (K key : getFilterKeys()) {
            V value = map.get(key);
            // A missing key or a null value throws before anything is written, so no partial line
            // is left in the file.
            if (value == null) {
                String s = "no value for: " + key;
                throw new IllegalArgumentException(s);
            }
            values.add(value);
        }

        MapFormat<K, V> mapFormat = getMapFormat();
        writeLine(mapFormat.formatValues(values));
    }
}
