package sbrt.shell.io.fba;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.shell.io.ComoFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

/**
 * A ColumnOrFbaOptOutputFile is an {@link FbaOptOutputFile} but with an underlying {@link
 * ComoFile}. That is, when FBA optimizations are added to this file they are constructed
 * as columns of data. See the documentation for {@link ComoFile} for details about the file
 * format.
 * 
 */
public class ColumnOrFbaOptOutputFile<F extends Fluxome> implements FbaOptOutputFile<F>
{
    /**
     * The underlying {@link ComoFile}.
     */
    private final ComoFile<String, Double> file;


    // Constructors.

    /**
     * Constructs a column FBA file with the indicated file name, {@link FileFormat},
     * headers set, and {@link FbaOptFileLineFormat}.
     * 
     * @param fileName the name of the file
     * @param fileFormat controls the format of the file
     * @param columnHeaders initial column headers
     * @param lineFormat controls the conversion of results to text
     */
    public ColumnOrFbaOptOutputFile(String fileName, FileFormat fileFormat,
        Set<String> columnHeaders, FbaOptFileLineFormat lineFormat)
    {
        // The line format is held only by the ComoFile; getFbaOptFileLineFormat recovers it from
        // there.
        file = new ComoFile<String, Double>(fileName, fileFormat, columnHeaders, lineFormat);
        
    } // ColumnOrFbaOptOutputFile


    // Accessors.

    /**
     * Returns the {@link FbaOptFileLineFormat} given at construction.
     * 
     */
    public FbaOptFileLineFormat getFbaOptFileLineFormat()
    {
        // The cast holds because the constructor is the only place the format is set, and it
        // passes an FbaOptFileLineFormat.
        return (FbaOptFileLineFormat) file.getMapFormat();
        
    } // getFbaOptFileLineFormat
    
    
    /** 
     * Returns the current set of column headers.
     * 
     */
    public Set<String> getColumnHeaders()
    {
        // The cast is unchecked; it relies on the ComoFile being keyed by String.
        return (Set<String>) file.getFilterKeys();
        
    } // getColumnHeaders

    
    // FbaOptOutputFile methods

    
    public void addData(FbaOptimizer<F>.Results results)
    {
        // Construct the map
        Map<String, Double> fluxVector = results.getFluxVector();
        // Room for the objective entry plus every flux. With load factor 1 the map does not
        // resize; for example, 3 fluxes give capacity 5 for 4 entries.
        int size = fluxVector.size() + 2;
        Map<String, Double> vector = new LinkedHashMap<String, Double>(size, 1);
        
        // Add the objective value and the flux vector
        FbaOptFileLineFormat format = getFbaOptFileLineFormat();
        String objValueHeader = format.getObjValueHeader();
        double objValue = results.getObjectiveValue();
        // The objective goes in first so it leads in iteration order. A flux whose name equals the
        // objective header would overwrite it in putAll.
        vector.put(objValueHeader, objValue);
        vector.putAll(fluxVector);
        
        // Add the data
        addData(vector);
        
    } // addData

    
    /**
     * Maps are passed to the ComoFile unchanged, without an objective entry being added.
     */
    public void addData(Map<String, Double> results)
    {
        file.addData(results);
        
    } // addData
    
    
    public void close()
    {
        file.close();
        
    } // close

    
    public final String getName()
    {
        return file.getName();
        
    } // getName

    
    public final String getOriginalName()
    {
        return file.getOriginalName();
        
    } // getOriginalName
    
    
    public final String getCanonicalName()
    {
        return file.getCanonicalName();
        
    } // getCanonicalName
    
    
    public boolean isClosed()
    {
        return file.isClosed();
        
    } // isClosed


    public void breakPoint()
    {
        file.breakPoint();
        
    } // breakPoint
    
    
} // class ColumnOrFbaOptOutputFile
