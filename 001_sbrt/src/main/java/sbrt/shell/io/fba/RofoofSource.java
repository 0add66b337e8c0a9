package sbrt.shell.io.fba;

import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.FileFormat;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

/**
 * A RofoofSource supplies {@link RowOrFbaOptOutputFile}s on demand, given a source of file
 * names, a {@link FileFormat}, a {@code Set} of headers, and a {@link
 * FbaOptFileLineFormat}.
 * 
 * <p>
 * Each file is created only when it is requested through {@link #next}.
 * 
 */
public class RofoofSource<F extends Fluxome> implements Iterator<RowOrFbaOptOutputFile<F>>
{

    /** Serves as the source of file names. */
    private final Iterator<String> fileNameSource;
    
    /** Stores the fileFormat, defining how each file is constructed.*/
    private final FileFormat fileFormat;
    
    /** Row headers of the files. */
    private final Set<String> headers;
    
    /** Representation of the results. */
    private final FbaOptFileLineFormat fbaFormat;
    
    /** Name of the source. */
    private final String fileNameSourceName;
    
    
    // Constructors.
    
    /**
     * Constructs a file source without a name for the file name source.
     * 
     * @param fileNameSourceIn where to obtain new file names
     * @param fileFormatT how to create new files
     * @param headersT row headers of the files; may be null
     * @param resultTextFormatT conversion of the FBA optimal solution to text
     * @throws NullPointerException if any argument except {@code headersT} is null
     */
    public RofoofSource(Iterator<String> fileNameSourceIn, FileFormat fileFormatT, Set<String> headersT,
        FbaOptFileLineFormat resultTextFormatT)
    {
        // A null source name makes the exhaustion message in next leave out the name.
        this(fileNameSourceIn, null, fileFormatT, headersT, resultTextFormatT);
        
    } // RofoofSource
    
    
    /**
     * Constructs a file source.
     * 
     * @param fileNameSourceIn where to obtain new file names
     * @param fileNameSourceNameIn where fileNameSource is from; null means hide this information
     * @param fileFormatT how to create new files
     * @param headersT row headers of the files; may be null
     * @param resultTextFormatT conversion of the FBA optimal solution to text
     * @throws NullPointerException if any argument <em>except</em> {@code fileNameSourceNameIn}
     * or {@code headersT} is null
     */
    public RofoofSource(Iterator<String> fileNameSourceIn, String fileNameSourceNameIn,
        FileFormat fileFormatT, Set<String> headersT, FbaOptFileLineFormat resultTextFormatT)
    {
        // Only these three are checked; the headers and the source name may both be null.
        Util.nullCheck(fileNameSourceIn);
        Util.nullCheck(fileFormatT);
        Util.nullCheck(resultTextFormatT);

        fileNameSource = fileNameSourceIn;
        fileFormat = fileFormatT;
        // The same headers set is handed, as given, to every RowOrFbaOptOutputFile created.
        headers = headersT;
        fbaFormat = resultTextFormatT;
        fileNameSourceName = fileNameSourceNameIn;
        
    } // RofoofSource
    
    // Accessors

    /**
     * Returns the {@link FileFormat} of this source.
     */
    public FileFormat getFileFormat()
    {
        return fileFormat;
        
    } // getFileFormat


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
        // Agrees with next, which throws exactly when this returns false.
        return fileNameSource.hasNext();
        
    } // hasNext

    
    /**
     * Returns a file with the next file name supplied by the file name source (given
     * at construction) and parameters given at construction.
     * 
     * @return the next file
     * @throws ApplicationException if no file names are left
     */
    public RowOrFbaOptOutputFile<F> next()
    {
        // Exhaustion is reported as ApplicationException here rather than by the name iterator's
        // own failure.
        if (!fileNameSource.hasNext())
        {
            // For source name "in" the message is "The file name source 'in' has run out of file
            // names."; a null name gives the same text without the quoted part.
            throw new ApplicationException("The file name source " + (fileNameSourceName == null ? "" :
                '\'' + fileNameSourceName + "' ") + "has run out of file names.");
            
        } // if
    
        // Consumes one name per call; nothing is created or consumed in hasNext.
        String fileName = fileNameSource.next();
        // A new file is constructed on every call.
        return new RowOrFbaOptOutputFile<F>(fileName, fileFormat, headers, fbaFormat);
        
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
