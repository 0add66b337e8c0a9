package sbrt.shell.io.fba;

import java.util.Iterator;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.FileFormat;
import sbrt.shell.text.fba.FbaOptFileLineFormat;

/**
 * A SfoofSource supplies {@link SerFbaOptOutputFile}s on demand, given a source of file
 * names, a {@link FileFormat}, a {@code Set} of filter keys, and a {@link FbaOptFileLineFormat}.
 * 
 * <p>
 * Each file is created only when it is requested through {@link #next}.
 * 
 */
public class SfoofSource<F extends Fluxome> implements Iterator<SerFbaOptOutputFile<F>>
{
    /** Serves as the source of file names. */
    private final Iterator<String> fileNameSource;
    
    /** Stores the fileFormat, defining how each file is constructed.*/
    private final FileFormat fileFormat;
    
    /** Filter keys of the file. */
    private final Set<String> headers;
    
    /** Object that transforms the result into text. */
    private final FbaOptFileLineFormat fbaFormat;
    
    /** Name of the source. */
    private final String fileNameSourceName;
    
    
    
    /**
     * Constructs an instance without a name for the file name source.
     * 
     * @param fileNameSourceIn where to obtain new file names
     * @param fileFormatT how to create new files
     * @param filterKeysT filter keys of the file; may be null
     * @param lineFormatT converts objects to text for creating the file.
     * @throws NullPointerException if any argument except {@code filterKeysT} is null
     */
    public SfoofSource(Iterator<String> fileNameSourceIn, FileFormat fileFormatT, 
    		Set<String> filterKeysT, FbaOptFileLineFormat lineFormatT)
    {
        // A null source name makes the exhaustion message in next leave out the name.
        this(fileNameSourceIn, null, fileFormatT, filterKeysT, lineFormatT);
        
    } // SfoofSource
    
    
    /**
     * Constructs an instance.
     * 
     * @param fileNameSourceIn where to obtain new file names
     * @param fileNameSourceNameIn where fileNameSource is from; null means hide this information
     * @param fileFormatT how to create new files
     * @param filterKeysT filter keys of the file; may be null
     * @param lineFormatT converts objects to text for creating the file.
     * @throws NullPointerException if any argument <em>except</em> {@code fileNameSourceNameIn}
     * or {@code filterKeysT} is null
     */
    public SfoofSource(Iterator<String> fileNameSourceIn, String fileNameSourceNameIn,
        FileFormat fileFormatT, Set<String> filterKeysT, FbaOptFileLineFormat lineFormatT)
    {
        // The filter keys and the source name are not checked; both may be null.
        Util.nullCheck(fileNameSourceIn);
        Util.nullCheck(fileFormatT);
        Util.nullCheck(lineFormatT);

        fileNameSource = fileNameSourceIn;
        fileFormat = fileFormatT;
        // One filter key set is shared, as given, by every SerFbaOptOutputFile this source
        // creates.
        headers = filterKeysT;
        fbaFormat = lineFormatT;
        fileNameSourceName = fileNameSourceNameIn;
        
    } // SfoofSource

    
    /* ACCESSORS */

    
    /**
     * Returns the {@link FileFormat} of this source.
     */
    public FileFormat getFileFormat()
    {
        return fileFormat;
        
    } // getFileFormat


    
    /* ITERATOR METHODS */

    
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
        // True exactly when next would not throw, since next checks the same condition.
        return fileNameSource.hasNext();
        
    } // hasNext

    
    /**
     * Returns a file with the next file name supplied by the file name source (given
     * at construction).
     * 
     * @return the next file
     * @throws ApplicationException if no file names are left
     */
    public SerFbaOptOutputFile<F> next()
    {
        // Exhaustion is reported as ApplicationException here, not by the name iterator.
        if (!fileNameSource.hasNext())
        {
            // With source name "runs" the message is "The file name source 'runs' has run out of
            // file names."; null drops the quoted name.
            throw new ApplicationException("The file name source " + (fileNameSourceName == null ? "" :
                '\'' + fileNameSourceName + "' ") + "has run out of file names.");
            
        } // if
    
        // One name is consumed per call, and only here.
        String fileName = fileNameSource.next();
        // Each call constructs a new file, and with it a new SmoFile.
        return new SerFbaOptOutputFile<F>(fileName, fileFormat, headers, fbaFormat);
        
    } // next
    
    
    /**
     * Throws an {@link UnsupportedOperationException}.
     * 
     */
    public void remove()
    {
        throw new UnsupportedOperationException();
        
    } // remove

    
} // class SfoofSource
