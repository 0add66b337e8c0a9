/*
 * Reads a plain or gzip-compressed text file one line at a time, trims each line, skips blank
 * lines and lines that begin with a comment character, and parses the rest with the owning file's
 * parser. One line of lookahead is kept in nextLine: the constructor reads the first line, and
 * each next() reads the following one before parsing the current line. The reader is closed as
 * soon as the lookahead runs out. A null reader means the iterator is closed, which is the state
 * hasNext, close and the constructor's failure path all rely on.
 */
package sbrt.shell.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;

import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.text.FormatException;

public final class TextFileLineIterator<E> extends FileLineIterator<E> {

	/**
	 * Tells if this can parse the given format.
	 */
	public static boolean isValidFormat(FileFormat fileFormat) {
		if(fileFormat == FileFormat.TEXT || 
			fileFormat == FileFormat.GZIP_TEXT) return true;
		else return false;
	}

    private final TextInputFile<E> file;
    /**
     * Kept sorted so isComment can use a binary search.
     */
    private final char[] commentChars;

    private BufferedReader rdr;
    /**
     * Holds the next line to parse, already trimmed and non-comment; null means no data is left.
     */
    private String nextLine;

    public TextFileLineIterator(TextInputFile<E> file){
		Util.nullCheck(file);
        this.file = file;

        commentChars = getCommentChars(file.getCommentChars());

        String fileName = file.getCanonicalName();
        checkFile(fileName);

        try {
            rdr = getReader(file.getCanonicalName(), file.getFileFormat());
            try {
                // Primes the lookahead. If this read fails, the reader is closed and set to null,
                // so the stream does not stay open behind the exception.
                nextLine = getNextLine();
            } catch(ApplicationException e){
                try {
                    rdr.close();
                } catch(IOException ignored){
                }
                rdr = null;
                throw e;
            }
        } catch(IOException e){
            StringBuilder msg = new StringBuilder();
            msg.append("An I/O error occurred while opening the file '")
                .append(file.getCanonicalName())
                .append("'.");
            throw new ApplicationException(msg.toString(), e);
        }
    }

	private BufferedReader getReader(String fileName, 
		FileFormat fileFormat) throws IOException {
		if(fileFormat == FileFormat.TEXT) {
			Reader fileIn = new FileReader(fileName);
			return new BufferedReader(fileIn);

		} 
		
		if(fileFormat == FileFormat.GZIP_TEXT) {
			InputStream fileIn = new FileInputStream(fileName);
			InputStream gzipIn;
			try {
				// The GZIP constructor reads the header, so a bad header fails here, and the raw
				// file stream must be closed because nothing else owns it yet.
				gzipIn = new GZIPInputStream(fileIn);
			} catch(IOException e) {
				fileIn.close();
				throw e;
			}
			// No charset is given, so the platform default charset decodes the text.
			Reader reader = new InputStreamReader(gzipIn);
			return new BufferedReader(reader);
		}

		StringBuilder msg = new StringBuilder();
		msg.append("Unsupported file format: ").append(fileFormat);
		throw new IllegalArgumentException(msg.toString());
	}

    private char[] getCommentChars(Collection<Character> chars){
        char retVal[] = new char[chars.size()];
        int i = 0;
        for(Character c : chars)
            retVal[i++] = c;
        // For example, comment characters {'%', '#'} become ['#', '%'], which binarySearch needs.
        Arrays.sort(retVal);
        return retVal;
    }

    /**
     * Gets the next object in the file
     */
    public E next(){
        if(!hasNext()) throw new NoSuchElementException();
        final String line = nextLine;
        // The lookahead advances before parsing, so a line that fails to parse is still consumed.
        // When nothing is left, the reader is closed at once.
        nextLine = getNextLine();
        if(nextLine == null) close();
        try {
            return file.getLineFormat().parse(line);
        } catch(FormatException e){
            StringBuilder msg = new StringBuilder();
            msg.append("A problem occurred while parsing the line '")
                .append(line)
                .append("' in the file '")
                .append(file.getCanonicalName())
                .append("'.  ")
                .append(e.getMessage());
            // Rethrows with the offending line and the file name added, keeping the parser's
            // exception as the cause.
            throw new FormatException(msg.toString(), e);
        }
    }

    /**
     * Gets the next line of text from this
     * file to be parsed.  Returns null if
     * the end of the file is reached.
     */
    private String getNextLine(){
        try {
            String l;
            // Keeps reading while the trimmed line is a comment. With '#' as a comment character,
            // "   # note" trims to "# note" and is skipped, and a null from readLine ends the
            // loop.
            do {
                if((l = rdr.readLine())== null)
                    break;
                l = l.trim();
            } while(isComment(l));
            return l;
        } catch(IOException e){
            StringBuilder msg = new StringBuilder();
            msg.append("An I/O error occurred while reading the file '")
                .append(file.getCanonicalName())
                .append("'.");
            throw new ApplicationException(msg.toString(), e);
        }
    }

    /**
     * Tells if this has another object in the file
     */
    public boolean hasNext(){
        // A closed iterator reports no more elements even if a lookahead line is still held.
        if(isClosed()) return false;
        if(nextLine != null) return true;
        return false;
    }

    /**
     * This operation is not supported for this class.
     *
     * @throws UnsupportedOperationException
     */
    public void remove(){
        throw new UnsupportedOperationException();
    }

    public boolean isClosed(){
        if(rdr == null) return true;
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public void close(){
        if(isClosed()) return;
        try {
            // rdr is cleared only after close succeeds. If close throws, the iterator still counts
            // as open.
            rdr.close();
            rdr = null;
        } catch(IOException e){
            StringBuilder msg = new StringBuilder();
            msg.append("An I/O error occurred while closing the file '")
                .append(file.getCanonicalName())
                .append("'.");
            throw new ApplicationException(msg.toString(), e);
        }
    }

    private boolean isComment(String tl){
        // Blank lines count as comments. This check also keeps charAt(0) from running on an empty
        // string.
        if(tl.length() == 0) return true;
        if(Arrays.binarySearch(commentChars, tl.charAt(0)) >= 0) return true;
        return false;
    }
}
