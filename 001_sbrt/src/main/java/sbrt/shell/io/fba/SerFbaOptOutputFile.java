/*
 * Writes FBA optimization results to a wrapped SmoFile. addData with optimizer results builds an
 * ordered map: the objective value comes first, under the header named by the line format, and the
 * flux vector follows. That map then takes the same path as addData with a raw map. The line
 * format is stored here and is not passed to the SmoFile. The name, close, closed-state and
 * breakPoint methods forward to the wrapped file.
 */
package sbrt.shell.io.fba;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.utilities.Util;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.SmoFile;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

public class SerFbaOptOutputFile<F extends Fluxome> implements FbaOptOutputFile<F>
{
    private final SmoFile<String, Double> file;
    
    /**
     * Kept only to supply the objective value header; the SmoFile itself is built without it.
     */
    private final FbaOptFileLineFormat fbaFormat;
    
    
    
    public SerFbaOptOutputFile(
        String fileName, FileFormat fileFormat, Set<String> filterKeys, FbaOptFileLineFormat lineFormat)
    {
        file = new SmoFile<String, Double>(fileName, fileFormat, filterKeys);
        
        Util.nullCheck(lineFormat);
        fbaFormat = lineFormat;
        
    } // SerFbaOptOutputFile

    
    

    
    /* ACCESSORS */
    
    
    public FbaOptFileLineFormat getFbaOptFileLineFormat()
    {
        return fbaFormat;
        
    } // getFbaOptFileLineFormat

    
    public Set<String> getFilterKeys()
    {
        return file.getFilterKeys();
        
    } // getFilterKeys
    
    
    
    /* DATA METHODS */

    
    public void addData(FbaOptimizer<F>.Results results)
    {
        // Construct the map
        Map<String, Double> fluxVector = results.getFluxVector();
        // Room for every flux, the objective entry and one spare, with load factor 1, so filling
        // the map never resizes it.
        int size = fluxVector.size() + 2;
        Map<String, Double> vector = new LinkedHashMap<String, Double>(size, 1);
        
        // Add the objective value and the flux vector
        FbaOptFileLineFormat format = getFbaOptFileLineFormat();
        String objValueHeader = format.getObjValueHeader();
        double objValue = results.getObjectiveValue();
        vector.put(objValueHeader, objValue);
        // The objective value is put first so it leads the insertion order; a flux named the same
        // as the header would replace that value but keep the first position.
        vector.putAll(fluxVector);
        
        // Add the data
        file.addData(vector);
        
    } // addData


    public void addData(Map<String, Double> results)
    {
        file.addData(results);
        
    } // addData
    
    
    
    /* SOME UTILITY METHODS */

    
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

    
} // class SerFbaOptOutputFile
