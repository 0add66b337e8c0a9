package sbrt.shell.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;

/**
 * An instance of this class is used for writing
 * Java Objects to files in a serialized format.
 *
 * Clients wishing to read the data using a <tt>SerializedOutputFile</tt> should
 * use the <tt>SerializedInputFile</tt> class.
 *
 */
public class SerializedOutputFile<E> implements OutputFile<E> {

	/**
	 * Written by close() as the last object so that readers can detect the end of the data.
	 */
	private static final EndOfFile EOF = EndOfFile.get();

    public static boolean isEof(Object obj){
        return EndOfFile.isEof(obj);
    }

    /**
     * Tells if the given format is supported by this class
     */
    public static boolean isValidFormat(final FileFormat fileFormat) {
        if(fileFormat == FileFormat.SERIALIZED || fileFormat == FileFormat.GZIP_SER) return true;
        else return false;
    }

    private final String fileName;

	private final FileFormat fileFormat;

	private ObjectOutputStream out;

	/**
	 * @param fileName the name of the file to create
	 */
	public SerializedOutputFile(final String fileName, final FileFormat fileFormat) {
        Util.nullCheck(fileName);
		Util.nullCheck(fileFormat);

        this.fileName = fileName;
        this.fileFormat = fileFormat;

        String canonName = AbstractSbrtFile.getCanonicalName(fileName);

        //check the file and create the object output stream
        try{
        	File f = new File(canonName);
        	// An existing file is never overwritten.
        	if(f.exists()) {
        		String msg = new StringBuilder()
        			.append("The file '")
        			.append(canonName)
        			.append("' already exists.")
        			.toString();
    			throw new ApplicationException(msg);
        	}


        	try {
            	f.createNewFile();
        	} catch(IOException e) {
                String msg = new StringBuilder()
                    .append("The file '")
                    .append(canonName)
                    .append("' cannot be created.")
                    .toString();
        		throw new ApplicationException(msg);
        	}

        	//create the object output stream for writing
        	try {
        		out = getWriter(f, fileFormat);
        	} catch(IllegalArgumentException e) {
        		f.delete();
        		throw e;
        	}
        } catch(IOException e) {
            String msg = new StringBuilder()
                .append("An I/O error occurred while trying to create the file '")
                .append(canonName)
                .append("'.")
                .toString();
            throw new ApplicationException(msg, e);
        } catch(SecurityException e) {
            String msg = new StringBuilder()
                .append("A security violation occurred while trying to create the file '")
                .append(canonName)
                .append("'.")
                .toString();
            throw new ApplicationException(msg, e);
        }
	}

    private ObjectOutputStream getWriter(File f, FileFormat fileFormat) throws IOException{
        if(fileFormat == FileFormat.SERIALIZED) {
    	    OutputStream fw = new FileOutputStream(f);
    	    try {
    	        OutputStream bfw = new BufferedOutputStream(fw);
    	        return new ObjectOutputStream(bfw);
    	    } catch(IOException e) {
    	        fw.close();
    	        throw e;
    	    }
        }

        if(fileFormat == FileFormat.GZIP_SER) {
    	    OutputStream fw = new FileOutputStream(f);
    	    try {
    	        OutputStream bfw = new BufferedOutputStream(fw);
    	        // ObjectOutputStream writes its stream header as soon as it is built, so the file is
    	        // never empty once this returns.
    	        OutputStream gz = new GZIPOutputStream(bfw);
    	        return new ObjectOutputStream(gz);
    	    } catch(IOException e) {
    	        fw.close();
    	        throw e;
    	    }
        }

        String msg = new StringBuilder()
            .append("The file format '")
            .append(fileFormat)
            .append("' is unsupported.")
            .toString();
        throw new IllegalArgumentException(msg);
    }

	//implementation of OutputFile interface
	public FileFormat getFileFormat(){
		return fileFormat;
	}
	
	public final String getName() {
		return getCanonicalName();
	}

    public final String getOriginalName() {
        return fileName;
    }

    public final String getCanonicalName() {
        return AbstractSbrtFile.getCanonicalName(fileName);
    }

	/**
	 * @param results the object to be written to the file
     *	as an entry in a binary sequence of objects.
	 *
	 * @throws IllegalStateException if this instance is closed
	 */
    public void addData(final E results){
		if(isClosed()) {
			throw new IllegalStateException("already closed: " + this.fileName);
		}
    	writeObject(results);
    }

	protected final void writeObject(Object o) {
        try {
            out.writeObject(o);
            out.reset();
            // Each object is flushed before returning rather than held until close.
            out.flush();
        } catch(IOException e) {
            // Closing first makes later addData calls fail with IllegalStateException; close
            // itself writes the end of file marker and may throw instead.
            close();
            String msg = new StringBuilder()
                .append("An I/O error occurred while writing data to the file '")
                .append(getName())
                .append("'.")
                .toString();
            throw new ApplicationException(msg, e);
        }
    }

	/**
	 * Serialized files have no separator; this only checks that the file is still open.
	 */
	public void breakPoint(){
		if(isClosed()) {
			throw new IllegalStateException("already closed: " + fileName);
		}
	}

	/**
	 * Writes the end of file marker to the file and closes it
	 */
    public void close(){
    	//ignore repeated attempts to close
    	if(isClosed()) return;
    	//write the end of file marker and close
        try {
            // The end of file marker must go before the stream is closed. out is cleared even
            // if writing the marker fails, so the instance then counts as closed.
            out.writeObject(EOF);
            out.flush();
            out.close();
        } catch(IOException e) {
            try { out.close(); } catch(IOException ignored) { }
            String msg = new StringBuilder()
                .append("An I/O error occured while trying to close the file '")
                .append(fileName)
                .append("'.")
                .toString();
            throw new ApplicationException(msg, e);
        } finally {
            out = null;
        }
    }

    public final boolean isClosed(){
    	// The closed state is kept only through out being null.
    	if(out == null) return true;
    	else return false;
    }

    /**
     * Closes this instance before it is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Closing here still writes the end of file marker when a caller never called close().
            close();
        } finally {
            super.finalize();
        }
    }
}
