package sbrt.shell.io.fba;

import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.FileFormat;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

/**
 * A CofoofSource supplies {@link ColumnOrFbaOptOutputFile}s on demand, given a source of file
 * names, a {@link FileFormat}, a {@code Set} of headers, and a {@link
 * FbaOptFileLineFormat}.
 * 
 * <p>
 * Each file is created only when it is requested through {@link #next}.
 * 
 */
public class CofoofSource<F extends Fluxome> implements Iterator<ColumnOrFbaOptOutputFile<F>>
{
    /** Serves as the source of file names. */
    private final Iterator<String> fileNameSource;
    
    /** Stores the fileFormat, defining how each file is constructed.*/
    private final FileFormat fileFormat;
    
    /** Column headers of the files. */
    private final Set<String> headers;
    
    /** Convert the results to text. */
    private final FbaOptFileLineFormat fbaFormat;
    
    /** Name of the source. */
    private final String fileNameSourceName;
    
    

    // Constructors.
    
    /**
     * Constructs a file source without a name for the file name source.
     * 
     * @param fileNameSourceIn where to obtain new file names
     * @param fileFormatT how to create new files
     * @param headersT column headers of the files; may be null
     * @param resultTextFormatT how to convert the results to text
     * @throws NullPointerException if any argument except {@code headersT} is null
     */
    public CofoofSource(Iterator<String> fileNameSourceIn, FileFormat fileFormatT, Set<String> headersT,
        FbaOptFileLineFormat resultTextFormatT)
    {
        // A null source name makes the exhaustion message in next leave out the name.
        this(fileNameSourceIn, null, fileFormatT, headersT, resultTextFormatT);
        
    } // CofoofSource
    
    
    /**
     * Constructs a file source.
     * 
     * @param fileNameSourceIn where to obtain new file names
     * @param fileNameSourceNameIn where fileNameSource is from; null means hide this information
     * @param fileFormatT how to create new files
     * @param headersT column headers of the files; may be null
     * @param resultTextFormatT how to convert the results to text
     * @throws NullPointerException if any argument except {@code fileNameSourceNameIn} or
     * {@code headersT} is null
     */
    public CofoofSource(Iterator<String> fileNameSourceIn, String fileNameSourceNameIn,
        FileFormat fileFormatT, Set<String> headersT, FbaOptFileLineFormat resultTextFormatT)
    {
        // Only these three are checked, because both the headers and the source name may be null.
        Util.nullCheck(fileNameSourceIn);
        Util.nullCheck(fileFormatT);
        Util.nullCheck(resultTextFormatT);

        fileNameSource = fileNameSourceIn;
        fileFormat = fileFormatT;
        // The same headers set is passed, as given, to every file this source creates.
        headers = headersT;
        fbaFormat = resultTextFormatT;
        fileNameSourceName = fileNameSourceNameIn;
        
    } // CofoofSource
    
    
    // Accessors
        
    /**
     * Returns the {@link FileFormat} of this source.
     */
    public FileFormat getFileFormat()
    {
        return fileFormat;
        
    } // getFileFormat
    
    
    /**
     * Returns the {@link FbaOptFileLineFormat} used to represent the objective value and the
     * flux distribution of the solution.
     */
    public FbaOptFileLineFormat getFbaOptFileLineFormat()
    {
        return fbaFormat;
        
    } // getFbaOptFileLineFormat

    
    
    // Iterator methods
    
    /**
     * Returns true if and only of this source has more file names.
     * 
     * <p>
     * <strong>SPECIFICATION:</strong> If {@code next} can be invoked without throwing an
     * {@link ApplicationException} then return {@code true}; and otherwise return {@code
     * false}.
     * 
     */
    public boolean hasNext()
    {
        // This matches next, which throws exactly when the name source is empty.
        return fileNameSource.hasNext();
        
    } // hasNext
    
    
    /**
     * Returns a file with the next file name supplied by the file name source (given
     * at construction) and parameters given at construction.
     * 
     * @return the next file
     * @throws ApplicationException if no file names are left
     */
    public ColumnOrFbaOptOutputFile<F> next()
    {
        // Checked here so that running out raises ApplicationException rather than whatever the
        // name iterator throws when exhausted.
        if (!fileNameSource.hasNext())
        {
            // For source name "out" this reads "The file name source 'out' has run out of file
            // names."; with a null name it reads "The file name source has run out of file names."
            throw new ApplicationException("The file name source " + (fileNameSourceName == null ? "" :
                '\'' + fileNameSourceName + "' ") + "has run out of file names.");
            
        } // if
    
        // Each call consumes one name, so hasNext must be asked again before every next.
        String fileName = fileNameSource.next();
        // A new file is constructed on every call, and never in hasNext.
        return new ColumnOrFbaOptOutputFile<F>(fileName, fileFormat, headers, fbaFormat);
        
    } // next

    
    /**
     * Throws an {@link UnsupportedOperationException}.
     * 
     */
    public void remove()
    {
        throw new UnsupportedOperationException();
        
    } // remove

}
