package sbrt.shell.mng.comb;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.comb.proc.SingleElementUnionProc;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.SimpleSetFormat;

/**
 * The {@link SingleElementUnionManager} class manages the execution of the
 * Single-Element Union program. The user is expected to specify the sets of
 * objects in a file, one set per line. The resulting sets are written to the
 * output file.
 * 
 * @see SingleElementUnionProc
 */


public final class SingleElementUnionManager 
        extends AbstractProcessManager 
        implements KernelProcessManager<String, String> {
    // Class Variables --------------------------------------------------------    
    
    /**
     * The keyword for the file containing the sets of objects to combine.
     */
    
    public static final String SETS_FILE = "Sets File";

    /**
     * An unmodifiable set of the keywords that are required to be present in the
     * input.
     */
    
    public static final UnmodifiableSet<String> requiredKeywords;

    /**
     * An unmodifiable set of the keywords that are optional in the input.
     */
    
    public static final UnmodifiableSet<String> optionalKeywords;
    
    static {
        // TreeSet keeps the keywords sorted. Both the sets file and the output file name must be
        // present. There are no optional keys.
        Set<String> s;

        s = new TreeSet<>();
        s.add(SETS_FILE);
        s.add("Output File Name");
        requiredKeywords = new UnmodifiableSet<>(s);

        s = Collections.emptySet();
        optionalKeywords = new UnmodifiableSet<>(s);
    }

    // Public Class Methods ---------------------------------------------------
 
    /**
     * A utility method for parsing a file containing sets of objects. Writes to the
     * {@link PrintWriter} argument information about the status of the sets
     * sources.
     * @param fileName The name of the file to read.
     * @param out The PrintWriter to write output to
     * @return A List of the sets of objects in the input.
     */
    
    public static List<Set<String>> getSets(String fileName, PrintWriter out) {
        // The prompt is flushed before the read so it shows while a slow file is parsed. "DONE" is
        // printed only if the read returns without throwing.
        out.print("Reading '" + fileName + "' ... ");
        out.flush();
        List<Set<String>> sets = getSets(fileName);
        out.println("DONE");
        return sets;
    }
    
    /**
     * A convenience method that instantiates a TextInputFile with the file name and
     * a PipeSetFormat parser, then iterates over the file.
     * @param fileName The name of the file to read.
     * @return A List of the sets of objects in the input.
     */
    
    public static List<Set<String>> getSets(String fileName) {
        // Each line is parsed into a LinkedHashSet, so elements keep the order they had on the
        // line. The LinkedList keeps the sets in file order. An empty file gives an empty list,
        // not null.
        PipeSetFormat<String> f = PipeSetFormat.getBasic();
        InputFile<LinkedHashSet<String>> file = new TextInputFile<>(fileName, f);
        List<Set<String>> sets = new LinkedList<>();
        try {
            for(Set<String> s: file) {
                sets.add(s);
            }
        } finally {
            // The file is closed once every line has been iterated, or when reading fails.
            file.close();
        }
        return sets;
    }

    /**
     * Parses the set sources from the manager input. Writes to the
     * {@link PrintWriter} argument information about the status of the sets
     * sources.
     * 
     * @param input The manager input
     * @param out The PrintWriter to write output to
     * @return A List of the sets of objects in the input.
     */
    
    public static List<Set<String>> getSets(ManagerInput<String,String> input, PrintWriter out) {
        // The sets file is a required keyword, so it is read with getRequiredValue.
        String fileName = input.getRequiredValue(SETS_FILE);
        return getSets(fileName, out);
    }      
    
    /**
     * Opens the output file named in the input. If no value is found, null is
     * returned. 
     * 
     * @param input The manager input
     * @param out The PrintWriter to write output to
     * @return An OutputFile capable of writing sets of objects to the file
     * specified by the user, or null
     */
    
    public static OutputFile<Set<String>> getOutputFile(ManagerInput<String,String> input, PrintWriter out) {
        // This key is read as optional, so a missing value gives null here rather than an
        // exception.
        String fileName = input.getOptionalValue("Output File Name");
        if(fileName == null) {
            return null;
        } else {
            return getOutputFile(fileName, out);
        }
    }
    
    /**
     * Opens the named output file. Writes to the {@link PrintWriter} 
     * argument information about the status of the file.
     * 
     * @param fileName The name of the file to write sets to
     * @param out The PrintWriter to write output to
     * @return An OutputFile capable of writing sets of objects to the file
     * named by fileName
     */
    
    public static OutputFile<Set<String>> getOutputFile(String fileName, PrintWriter out) {
        // The flush shows the prompt before the file is opened. "DONE" follows only if opening
        // succeeds.
        out.print("Opening '" + fileName + "' ... ");
        out.flush();
        OutputFile<Set<String>> file = getOutputFile(fileName);
        out.println("DONE");
        return file;
    }            
    
    /**
     * Creates a text output file that writes sets of objects in the pipe
     * set format.
     * 
     * @param fileName The name of the file to write sets to
     * @return An OutputFile capable of writing sets of objects to the file
     * named by fileName
     */
    
    public static OutputFile<Set<String>> getOutputFile(String fileName) {
        // Output uses the same basic pipe format that getSets reads with, wrapped in a
        // SimpleSetFormat for writing whole sets.
        PipeSetFormat<String> f = PipeSetFormat.getBasic();
        SimpleSetFormat<String> setFormat = new SimpleSetFormat<>(f);
        return new TextOutputFile<>(fileName, setFormat);
    }       

    // Instance Variables -----------------------------------------------------

    
    private SingleElementUnionProc<String> process;
    /**
     * This is assigned in setInput together with process and is only written through in execute.
     */
    private OutputFile<Set<String>> output;
    
    // Public Instance Methods ------------------------------------------------

    @Override
    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    @Override
    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }
    
    /**
     * Returns the {@link SingleElementUnionProc} initialized by the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, java.io.PrintWriter)} method.
     *
     * @exception IllegalStateException If the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, PrintWriter)} method has not been
     * run.
     * 
     * @return The {@link SingleElementUnionProc} initialized by the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, java.io.PrintWriter)} method
     */    
    
    public SingleElementUnionProc<String> getProcess() {
        checkState();
        return process;
    }         
    
    /**
     * Initializes the {@code SingleElementUnionProc} from the user input.
     * Writes to the {@link PrintWriter} argument information about the status 
     * of the input file.
     *
     * @param input The manager input.
     * @param out The PrintWriter to write output to
     */

    @Override 
    public void setInput(ManagerInput<String,String> input, PrintWriter out) {
        // The input is checked before any file is touched. The sets are read before process is
        // replaced, so a read failure leaves any earlier process and output in place.
        this.check(input);
        List<Set<String>> sets = getSets(input, out);
        process = new SingleElementUnionProc<>();
        process.setSets(sets);
        // The output file is opened last, after the sets have been read successfully.
        output = getOutputFile(input, out);
    }
    
    /**
     * Throws an IllegalStateException if the {@code SingleElementUnionProc} has 
     * not been initialized by the setInput method.
     */
    
    private void checkState() {
        // A null process is the only sign that setInput has not completed. Output is assigned
        // after process, so it is not tested here.
        if(process == null) {
            String s = "No input was provided.";
            throw new IllegalStateException(s);
        }
    }    
    
    /**
     * Executes the process and writes the resulting sets to the output file.
     *
     * @param out The PrintWriter to write output to
     * 
     * @exception IllegalStateException If the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, java.io.PrintWriter)} method has not been
     * run.
     */    
    
    @Override
    public void execute(PrintWriter out) {
        checkState();
        // SingleRm receives the result set from the run. The sets are written in that set's
        // iteration order, and the file is closed once all of them are written, or when the run
        // fails.
        SingleRm<Set<Set<String>>> rm = new SingleRm<>();
        try {
            process.run(rm);
            Set<Set<String>> results = rm.getResults();
            for(Set<String> set: results) {
                output.addData(set);
            }
        } finally {
            closeFile(output, out);
        }
    }
}
