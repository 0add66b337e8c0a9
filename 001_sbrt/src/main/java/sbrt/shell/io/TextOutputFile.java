package sbrt.shell.io;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import sbrt.Sbrt;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.text.Formatter;
import sbrt.shell.text.StringFormat;

/**
 * An instance of this class is used for writing miscellaneous data
 * that is in String format.  The basic underlying
 * concept is that the data from a file can be organized
 * into "records" or "rows" that are on separate lines (separated
 * by an end of line character - specific to the operating
 * system in use).
 *
 * This class is useful if one wishes to
 * create a very flexible format for storing
 * data.
 *
 * @see TextInputFile
 */
public class TextOutputFile <T> implements OutputFile<T> {

	/**
	 * Tells if this can write the given format.
     * In general this should be the same if this same class
     * is used to parse and print data files.
	 */
	public static boolean isValidFormat(FileFormat fileFormat) {
		// Shares the format list with TextInputFile so that anything written here can be read
		// back.
		return TextInputFile.isValidFormat(fileFormat);
	}

	/**
	 * Gets a simple text file, where each line in the file
	 * is a String.
	 *
	 * @param fileName name of the file
	 */
	public static TextOutputFile<String> getBasic(final String fileName) {
		return getBasic(fileName, FileFormat.TEXT);
	}
	
	/**
	 * Gets a simple text file, where each line in the file
	 * is a String.
	 *
	 * @param fileName name of the file
	 * @param fileFormat the FileFormat to use
	 *
	 * @throws IllegalArgumentException if the fileFormat isn't supported
	 */
	public static TextOutputFile<String> getBasic(final String fileName, 
		final FileFormat fileFormat) {
		StringFormat f = new StringFormat();
		return new TextOutputFile<String>(fileName, fileFormat, f);
	}

	private final String fileName;
	private final FileFormat fileFormat;

    private final Formatter<T> lineFormat;

	private Writer wtr;

    /**
     * Creates a new <tt>TextOutputFile</tt> given
	 * the name of the file, and the format
	 * that each line is in in text format.
     * That is, each line is formatted using {@link Formatter#format(Object) format(Object)}
     * and this value is saved to a text file.
	 *
     * @param fileName
     * @param lineFormat
     *
     * @throws ApplicationException if it is impossible to create the file
     * @throws NullPointerException if any of the arguments
     *   are null.
	 *
     */
	public TextOutputFile(final String fileName, 
	                      final Formatter<T> lineFormat) {
		this(fileName, FileFormat.TEXT, lineFormat);	                
	}

	/**
	 * Creates a new <tt>TextOutputFile</tt> given
	 * the name of the file, the format, and 
	 * format for each line
	 *
	 * @throws ApplicationException if it is impossible to create the file
	 * @throws NullPointerException if any of the arguments
	 *   are null.
	 * @throws IllegalArgumentException if the fileFormat is incorrect.
	 */
	public TextOutputFile(final String fileName, 
						  final FileFormat fileFormat,
	                      final Formatter<T> lineFormat) {
		Util.nullCheck(fileName);
		Util.nullCheck(fileFormat);
		Util.nullCheck(lineFormat);

		this.fileName = fileName;
		this.fileFormat = fileFormat;
		this.lineFormat = lineFormat;

		//check if the file is accessible.
		try {
			//1. get cannonical format of file
			String canonName = AbstractSbrtFile.getCanonicalName(fileName);

			File f = new File(canonName);
			//2. throw exception if it already exists
			if(f.exists()) {
				String msg = new StringBuilder()
					.append("The file '")
					.append(canonName)
					.append("' already exists.")
					.toString();
				throw new ApplicationException(msg);
			}

			//3.  Attempt to create the file
			try {
				f.createNewFile();
			} catch (IOException e) {
				String msg = new StringBuilder()
					.append("The file '")
					.append(canonName)
					.append("' cannot be created.")
					.toString();
				throw new ApplicationException(msg);
			}

			//4. create the Writer for writing
			try {
				wtr = getWriter(f, fileFormat);
			} catch (IllegalArgumentException e) {
				f.delete();
				throw e;
			}
			// The header is written first; every header line starts with '#' or is blank, so a
			// TextInputFile using the default comment characters skips it.
			writeHeader();
		} catch (IOException e) {
			String msg = new StringBuilder()
				.append("An I/O error occurred while trying to create the file '")
				.append(fileName)
				.append("'.")
				.toString();
			throw new ApplicationException(msg, e);
		} catch (SecurityException e) {
			String msg = new StringBuilder()
				.append("A security violation occurred while trying to create the file '")
				.append(fileName)
				.append("'.")
				.toString();
			throw new ApplicationException(msg, e);
		}
	}

	private void writeHeader() {
		StringBuilder header = new StringBuilder(90);
		header.append('#');
        // One '#' plus 78 dashes gives a 79 character rule; the builder's capacity of 90 leaves
        // room.
        for(int i=1; i<79; ++i)
			header.append('-');
		writeLine(header.toString());

        String msg = new StringBuilder()
			.append("# This file was created with the Systems Biology Research Tool version ")
			.append(Sbrt.getVersion())
			.append(".")
			.toString();
		writeLine(msg);
		writeLine(header.toString());
		writeLine("");
	}

	private Writer getWriter(File f, FileFormat format) throws IOException {
		if(format == FileFormat.TEXT) {
			Writer fw = new FileWriter(f);
			return new BufferedWriter(fw);
		}
		if(format == FileFormat.GZIP_TEXT) {
			OutputStream fw = new FileOutputStream(f);
			OutputStream bfw = new BufferedOutputStream(fw);
			OutputStream gz;
			try {
				gz = new GZIPOutputStream(bfw);
			} catch (IOException e) {
				fw.close();
				throw e;
			}
			// Closing this writer also closes the GZIP stream, which writes the gzip trailer; it
			// encodes with the platform default charset.
			return new OutputStreamWriter(gz);
		}

		String msg = new StringBuilder()
			.append("Unsupported file format: '")
			.append(fileFormat)
			.toString();
		throw new IllegalArgumentException(msg);
	}
	

	// implementation of OutputFile interface

	public final String getName() {
		return getCanonicalName();
	}

	public final String getOriginalName(){
		return this.fileName;
	}

	public final String getCanonicalName(){
		return AbstractSbrtFile.getCanonicalName(fileName);
	}

	/**
	 * The closed state is kept only through wtr being null.
	 */
	public final boolean isClosed(){
		if(wtr == null) return true;
		else return false;
	}

    public Formatter<T> getLineFormat(){
        return lineFormat;
    }

    public void close(){
        if(isClosed()) return;
    	try {
			// Flushing before closing pushes any buffered text into the file.
			try {
				wtr.flush();
			} finally {
				Writer w = wtr;
				wtr = null;
				w.close();
			}
    	} catch(IOException e) {
            String msg = new StringBuilder()
                .append("An I/O error occured while trying to close the file '")
                .append(fileName)
                .append("'.")
                .toString();
            throw new ApplicationException(msg, e);
    	}
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            // Closing here flushes any pending text when a caller never called close().
            close();
        } finally {
            super.finalize();
        }
    }

    public void breakPoint(){
		checkState();
        StringBuilder b = new StringBuilder(55);
        // A line of 55 '#' characters, which readers with '#' as a comment character skip.
        for(int i=0; i<55; ++i)
			b.append('#');
		writeLine(b.toString());
    }

    public void addData(T results){
		checkState();
        String line = lineFormat.format(results);
        writeLine(line);
    }

    protected final void writeLine(String line){
		checkState();
    	try {
			// The platform separator is used; BufferedReader.readLine accepts \n, \r and \r\n, so
			// TextFileLineIterator reads these files on any platform.
			wtr.write(line + System.getProperty("line.separator"));
			// Each line is flushed as it is written rather than held until close.
			wtr.flush();
    	} catch(IOException e) {
			// Closing first makes later writes fail with IllegalStateException; close itself may
			// throw instead.
			close();
            String msg = new StringBuilder()
				.append("An I/O error occurred while writing data to the file '")
				.append(getName())
				.append("'.")
				.toString();
            throw new ApplicationException(msg, e);
        }
    }

	private void checkState(){
		if(isClosed()) {
			throw new IllegalStateException("Already closed: " + fileName);
		}
	}
}
