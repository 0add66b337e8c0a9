package sbrt.shell.io;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.utilities.UnmodifiableCollection;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.Parser;
import sbrt.shell.text.StringFormat;

/**
 * An instance of this class is used for reading miscellaneous data
 * from a <tt>File</tt> that contains text.  The basic underlying
 * concept is that the data from a file can be organized
 * into "records" or "rows" that are on separate lines (separated
 * by an end of line character - specific to the operating
 * system in use).  Each row must be able to be parsed into
 * a single instance of some Object type which is decided upon
 * by the user of this class.  This is done by providing a 
 * {@link Parser Parser} as a 
 * constructor argument that has the ability to process
 * lines (<tt>String</tt>s of characters) and
 * return the corresponding Object instance.  Data can be
 * gathered from the file sequentially, one record at a time,
 * where the <tt>Object</tt>s are in the same order as in the
 * original file.
 *
 * A common use of this class is to read a file where each
 * columnar entry is separated by a delimiter.
 *
 * @see Parser
 * @see DsvFile
 * @see TextOutputFile
 */
public class TextInputFile <E> implements InputFile<E> {


    private static final UnmodifiableCollection<Character> defaultCommentChars;

    static {
        // A TreeSet keeps the comment characters sorted and without duplicates.
        Set<Character> s = new TreeSet<Character>();
        s.add('#');
        defaultCommentChars = new UnmodifiableCollection<Character>(s);
    }

    private final String fileName;
	private final FileFormat fileFormat;

    private final Parser<E> lineFormat;
    /**
     * Every iterator handed out is kept so close() can release its reader; null marks this
     * instance closed.
     */
    private List<TextFileLineIterator<E>> fileIterators;
    private UnmodifiableCollection<Character> commentCharacters;

	/**
	 * Gets a simple text file, where each line in the file
	 * is a String.
	 *
	 * @param fileName name of the file
	 *
	 * @throws IllegalArgumentException if the fileName is not a valid file
     *   name (does not point to an accessible file).
	 */
	public static TextInputFile<String> getBasic(final String fileName) {
		return getBasic(fileName, FileFormat.TEXT);
	}
	/**
	 * Gets a simple text file, where each line in the file
	 * is a String.
	 *
	 * @param fileName name of the file
	 * @param fileFormat the FileFormat of the file
	 *
	 * @throws IllegalArgumentException if the fileName is not a valid file
     *   name (does not point to an accessible file).
	 */
	public static TextInputFile<String> getBasic(final String fileName, 
		final FileFormat fileFormat) {
		StringFormat f = new StringFormat();
		return new TextInputFile<String>(fileName, fileFormat, f);
	}

	/**
	 * Tells if this can parse the given format.
     * In general this should be the same if this same class
     * is used to parse and print data files.
	 */
	public static boolean isValidFormat(FileFormat fileFormat) {
		return TextFileLineIterator.isValidFormat(fileFormat);
	}

    /**
     * Creates a new <tt>TextInputFile</tt> given
	 * the name of the file, and the format
	 * that each line is in.
	 * The fileFormat defaults to the TEXT format.
     * The comment characters defaults to the '#'
     * character.
	 *
     * @param fileName
     * @param fileLineFormat
     *
     * @throws IllegalArgumentException if the fileName is not a valid file
     *   name (does not point to an accessible file).
     * @throws NullPointerException if any of the arguments
     *   are null.
	 *
     */
    public TextInputFile(final String fileName, 
						 final Parser<E> fileLineFormat) {
        this(fileName, FileFormat.TEXT, fileLineFormat, defaultCommentChars);
    }

    /**
     * Creates a new <tt>TextInputFile</tt> given
     * the name of the file and the format
     * that each line is in.
     * The comment characters defaults to the '#'
     * character.
     *
     * @throws IllegalArgumentException if the fileName is not a valid file
     *   name (does not point to an accessible file).
     * @throws NullPointerException if any of the arguments
     *   are null.
     * @throws IllegalArgumentException if the fileFormat
     *    is incompatible with this input reading mechanism
     */
    public TextInputFile(final String fileName,
						 final FileFormat fileFormat, 
                         final Parser<E> fileLineFormat) {
        this(fileName, fileFormat, fileLineFormat, defaultCommentChars);
    }

	/**
	 * Creates a new <tt>TextInputFile</tt> given
	 * the name of the file, the format
	 * that each line is in, and the characters
	 * that signify a comment.
	 * These characters need to be at the
	 * beginning of a line.  By default,
     * the character '#' repressents the beginning 
     * of a comment.
	 * <p>
	 *
 	 * @throws IllegalArgumentException if the fileName is not a valid file
 	 *   name (does not point to an accessible file).
	 * @throws NullPointerException if any of the arguments
	 *   are null.
	 */
	public TextInputFile(final String fileName,
						 final FileFormat fileFormat, 
						 final Parser<E> fileLineFormat,
						 Collection<Character> commentCharacters) {
        Util.nullCheck(fileName);
		Util.nullCheck(fileFormat);
        Util.nullCheck(fileLineFormat);
		// Formats are limited to those TextFileLineIterator can read.
		if(!isValidFormat(fileFormat)) {
			StringBuilder s = new StringBuilder();
			s.append("Unsupported file format: ").append(fileFormat);
			throw new IllegalArgumentException(s.toString());
		}

        this.fileName = fileName;
		this.fileFormat = fileFormat;
        this.lineFormat = fileLineFormat;

        // The characters are copied into a new sorted set, so later changes to the caller's
        // collection have no effect. A null collection throws NullPointerException in the loop.
        setCommentChars(commentCharacters);

        this.fileIterators = new LinkedList<TextFileLineIterator<E>>();

        //check if the file is accessible.
        //1. get cannonical format of file
        String canonName = AbstractSbrtFile.getCanonicalName(fileName);
        //2. throw an exception on error
        FileLineIterator.checkFile(canonName);
	}

    public Parser<E> getLineFormat(){
        return lineFormat;
    }

	public FileFormat getFileFormat() {
		return fileFormat;
	}

    private void setCommentChars(Collection<Character> chars){
        Set<Character> s = new TreeSet<Character>();
        for(Character c : chars)
            s.add(c);
        this.commentCharacters = new UnmodifiableCollection<Character>(s);
    }

    /**
     * The same sorted set is returned each time; TextFileLineIterator copies it into its own
     * array.
     */
    public final UnmodifiableCollection<Character> getCommentChars(){
        return this.commentCharacters;
    }

    public final String getOriginalName(){
        return this.fileName;
    }

    public final String getCanonicalName(){
        // Recomputed from the original name on every call.
        return AbstractSbrtFile.getCanonicalName(fileName);
    }

    /**
     * Opens a new iterator over the lines of the file and
     * records it so that it is closed by {@link #close()}.
     *
     * @throws IllegalStateException if this instance has been closed.
     */
    protected final TextFileLineIterator<E> lineIterator(){
        // Each call opens a new reader at the start of the file; iterators are independent and all
        // stay in fileIterators until close().
        if(isClosed()) throw new IllegalStateException(
                                    "Already closed: " + fileName);
        TextFileLineIterator<E> textFileIt =
            new TextFileLineIterator<E>(this);
        fileIterators.add(textFileIt);
        return textFileIt;
    }

    /**
	 *
	 * @throws IllegalStateException if this instance has been closed.
     */
    public Iterator<E> iterator(){
        return lineIterator();
    }

    /**
     * Skips line parsed records, not raw lines: comments and blank lines are not counted. 0 or a
     * negative value skips nothing. Too few records throws IndexOutOfBoundsException, and a
     * skipped record that fails to parse throws here. The iterator stays registered even when this
     * throws.
     */
    public Iterator<E> iterator(int line){
        TextFileLineIterator<E> tfli = lineIterator();
        for(int i=0; i<line; ++i){
            if(!tfli.hasNext()) throw new IndexOutOfBoundsException(
                "Index: " + line);
            tfli.next();
        }
        return tfli;
    }

    /**
     * Closes all iterators currently issued
     * for this instance.
     */
    public final void close(){
        if(isClosed()) return;
        //only need to close each TextFileLineIterator
        //which will close its BufferedReader and allow the
        //this instance to be garbage collected.
        for(TextFileLineIterator<E> it : fileIterators)
            it.close();
        // Nulling the list marks this instance closed; later iterator() calls throw, and iterators
        // already handed out report no more elements.
        fileIterators = null;
    }

    public final boolean isClosed(){
        if(fileIterators == null) return true;
        else return false;
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

}
