package sbrt.shell.io.fba;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.math.MathExpr;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.TextFileLineIterator;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.fba.RxnNameExprFormat;

/**
 * A RxnNamExprSetInputFile is a {@link TextInputFile} containing a set of  
 * {@link MathExpr}s. Each line of the file is read with a {@link RxnNameExprFormat}.
 * 
 */
public class RxnNamExprSetInputFile<E extends MathExpr<S>, S> extends TextInputFile<E>
{
    /** The {@code Set} of 
    *  expressions contained
    * in the file.
    */
    private UnmodifiableSet<E> exprSet;
    
    /** The format of every line. */
    private RxnNameExprFormat<E, S> lineFormat;
    
    
    /**
     * Constructs an instance from a text file with the indicated {@code fileName}
     * and {@link RxnNameExprFormat lineFormat}.
     * 
     * @param fileName the name of the file that has the {@link 
     * MathExpr}s.
     * @param lineFormat how to convert a line into a {@link MathExpr}
     * @see #getRxnNameExprSet
     */
    public RxnNamExprSetInputFile(String fileName, RxnNameExprFormat<E, S> lineFormat)
    {
        // The line format is passed to the superclass for reading lines. It is also kept here for
        // formatting duplicates in error messages.
        super(fileName, lineFormat);
        this.lineFormat = lineFormat;
        
    } // RxnNamExprSetInputFile
    
    
    /**
     * Returns the {@link sbrt.kernel.utilities.UnmodifiableSet} of 
     * {@link MathExpr}s built from the file.
     * 
     * @throws FormatException if an expression appears more than once in the file
     */
    public UnmodifiableSet<E> getRxnNameExprSet()
    {
        // The file is parsed on first use and cached. If the parse throws, nothing is cached and
        // the next call parses again.
        if (exprSet == null)
        {
            exprSet = parseFile();
            
        } // if
        
        return exprSet;

    } // getRxnNameExprSet


    public Iterator<E> iterator()
    {
        // Iteration goes through the cached set, so a duplicate line makes this throw
        // FormatException as well.
        return getRxnNameExprSet().iterator();
        
    } // iterator
    
    
    // A "private" method

    
    private UnmodifiableSet<E> parseFile()
    {
        // A LinkedHashSet keeps the file's line order, and its add reports a duplicate by
        // returning false.
        Set<E>     set = new LinkedHashSet<E>();
        TextFileLineIterator<E> lines = lineIterator();
        
        while (lines.hasNext())
        {
            E expr = lines.next();
            
            if (!set.add(expr))
            {
                // The first repeated expression aborts the whole read; no partial set is kept.
                throw new FormatException("The expression '" + lineFormat.format(expr) +
                    "' appears more than once in the file '" + getCanonicalName() + "'.");
                
            } // if
            
        } // while
        
        return new UnmodifiableSet<E>(set);
        
    } // parseFile
    
    
} // class RxnNamExprSetInputFile
