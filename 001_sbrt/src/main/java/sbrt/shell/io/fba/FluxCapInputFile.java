package sbrt.shell.io.fba;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.shell.io.MapTextInputFile;
import sbrt.shell.io.RomiFile;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.fba.FluxCapFormat;

/** 
 * FluxCapInputFile is a {@link MapTextInputFile} whose maps take strings to sets of
 * {@link sbrt.kernel.math.LinearComb}s. The {@link Fluxome} is the one given by the
 * {@link FluxCapFormat} used to read the file.
 * 
 */
public class FluxCapInputFile implements MapTextInputFile<String, Set<LinearComb<String>>>
{   
    
    /** The underlying file.*/
    private final RomiFile<String, Set<LinearComb<String>>> file;
    
    /** The fluxome of the line format. */
    private final Fluxome fluxome;
    
    
    /**
     * Constructs a FluxCapInputFile from a text file with the indicated {@code fileName} 
     * and {@link FluxCapFormat lineFormat}. The {@link Fluxome} is taken from
     * {@code lineFormat}.
     * 
     * @param fileName the name of the file that has the Linear Combinations
     * @param lineFormat how to convert a line to a {@code Map}
     */
    public FluxCapInputFile(String fileName, FluxCapFormat lineFormat)
    {
        // The fluxome is read before the file is opened, so a null lineFormat fails before any
        // file is touched.
        this.fluxome = lineFormat.getFluxome();
        // All reading, parsing and closing is delegated to this RomiFile.
        file = new RomiFile<String, Set<LinearComb<String>>>(fileName, lineFormat);
        
    } // FluxCapInputFile


/**
 * Returns the {@link Fluxome} of the line format.
 * 
 */
public Fluxome getFluxome()
{
    return fluxome;
    
} // getFluxome


/**
 * Returns the {@link Map} from strings to {@link Set}s of
 * {@link sbrt.kernel.math.LinearComb}s stored in the file. 
 * 
 */
public UnmodifiableMap<String, Set<LinearComb<String>>> getFluxCaps()
{
    // Returns the RomiFile's map as given; its type offers no mutators to callers.
    return file.getMap();
    
} // getFluxCaps

    
/**
 * Returns the {@link MapFormat} used to represent this file.
 * 
 */
public MapFormat<String, Set<LinearComb<String>>> getMapFormat()
{
    return file.getMapFormat();
    
} // getMapFormat

    
public void close()
{
    file.close();
    
} // close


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


/**
 * Each element is one line's map as parsed by the line format. The Fluxome is not applied here.
 */
public Iterator<Map<String, Set<LinearComb<String>>>> iterator()
{
    return file.iterator();
    
} // iterator



}// class FluxCapInputFile
