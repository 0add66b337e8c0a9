package sbrt.shell.io.fba;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.RomoFile;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

/**
 * A RowOrFbaOptOutputFile is an {@link FbaOptOutputFile} but with an underlying {@link
 * RomoFile}. That is, when FBA optimizations are added to this file they are constructed
 * as rows of data. See the documentation for {@link RomoFile} for details about the
 * file format.
 * 
 */
public class RowOrFbaOptOutputFile<F extends Fluxome> implements FbaOptOutputFile<F>
{
    /**
     * The underlying {@link RomoFile}.
     */
    private final RomoFile<String, Double> file;
    

    // Constructors.

    /**
     * Constructs a row FBA file with the indicated file name, {@link FileFormat}, row
     * headers set, and {@link FbaOptFileLineFormat}.
     * 
     * @param fileName the name of the file
     * @param fileFormat controls the format of the file
     * @param rowHeaders initial row headers
     * @param lineFormat controls the conversion of results to text
     */
    public RowOrFbaOptOutputFile(String fileName, FileFormat fileFormat,
        Set<String> rowHeaders, FbaOptFileLineFormat lineFormat)
    {
        // The line format is held only by the RomoFile; getFbaOptFileLineFormat recovers it from
        // there.
        file = new RomoFile<String, Double>(fileName, fileFormat, rowHeaders, lineFormat);
        
    } // RowOrFbaOptOutputFile
    
    
    /**
     * Constructs a row FBA file without initial row headers using the indicated parameters.
     * 
     */
    public RowOrFbaOptOutputFile(String fileName, FileFormat fileFormat,
        FbaOptFileLineFormat lineFormat)
    {
        // No initial row headers are passed in this form.
        file = new RomoFile<String, Double>(fileName, fileFormat, lineFormat);
        
    } // RowOrFbaOptOutputFile

    
    // Accessors.
    
    /**
     * Returns the {@link FbaOptFileLineFormat} given at construction.
     * 
     */
    public FbaOptFileLineFormat getFbaOptFileLineFormat()
    {
        // The cast holds because both constructors pass an FbaOptFileLineFormat, and nothing else
        // sets it.
        return (FbaOptFileLineFormat) file.getMapFormat();
        
    } // getFbaOptFileLineFormat

    
    /** 
     * Returns the current set of row headers.
     * 
     */
    public Set<String> getRowHeaders()
    {
        // The cast is unchecked; it relies on the RomoFile being keyed by String.
        return (Set<String>) file.getFilterKeys();
        
    } // getRowHeaders
    
    
    // FbaOptOutputFile methods
    
    
    public void addData(FbaOptimizer<F>.Results results)
    {
        // Construct the map
        Map<String, Double> fluxVector = results.getFluxVector();
        // The capacity covers the objective plus every flux, with one spare. With load factor 1 no
        // resize occurs; for example, 10 fluxes give capacity 12 for 11 entries.
        int size = fluxVector.size() + 2;
        Map<String, Double> vector = new LinkedHashMap<String, Double>(size, 1);
        
        // Add the objective value and the flux vector
        FbaOptFileLineFormat format = getFbaOptFileLineFormat();
        String objValueHeader = format.getObjValueHeader();
        double objValue = results.getObjectiveValue();
        // The objective entry comes first in iteration order. A flux named like the objective
        // header would replace its value in putAll.
        vector.put(objValueHeader, objValue);
        vector.putAll(fluxVector);
        
        // Add the data
        file.addData(vector);
        
    } // addData

    
    /**
     * Maps go straight to the RomoFile, with no objective entry added.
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
    
    
} // class RowOrFbaOptOutputFile
