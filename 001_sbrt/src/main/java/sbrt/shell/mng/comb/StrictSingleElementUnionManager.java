package sbrt.shell.mng.comb;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.comb.proc.StrictSingleElementUnionProc;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.OutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;

/**
 * The {@link StrictSingleElementUnionManager} class manages the execution of the
 * Strict Single-Element Union program. The user is expected to specify the sets
 * of objects in a file, one set per line. The resulting sets are written to the
 * output file.
 * 
 * @see StrictSingleElementUnionProc
 */


public final class StrictSingleElementUnionManager 
        extends AbstractProcessManager 
        implements KernelProcessManager<String, String> {
    // Class Variables --------------------------------------------------------
    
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
        Set<String> s;

        s = new TreeSet<>();
        // This class reuses the keyword constant from SingleElementUnionManager, so both managers
        // accept identical input keys. As there, no key is optional.
        s.add(SingleElementUnionManager.SETS_FILE);
        s.add("Output File Name");
        requiredKeywords = new UnmodifiableSet<>(s);

        s = Collections.emptySet();
        optionalKeywords = new UnmodifiableSet<>(s);
    }    

    // Instance Variables -----------------------------------------------------

    private StrictSingleElementUnionProc<String> process;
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
     * Returns the {@link StrictSingleElementUnionProc} initialized by the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, java.io.PrintWriter)} method.
     *
     * @exception IllegalStateException If the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, PrintWriter)} method has not been
     * run.
     * 
     * @return The {@link StrictSingleElementUnionProc} initialized by the {@link
     * #setInput(sbrt.shell.mng.ManagerInput, java.io.PrintWriter)} method
     */
    
    public StrictSingleElementUnionProc<String> getProcess() {
        checkState();
        return process;
    }         
           
    /**
     * Initializes the {@link StrictSingleElementUnionProc} from the user input.
     * Writes to the {@link PrintWriter} argument information about the status 
     * of the input file.
     * 
     * @param input The manager input.
     * @param out The PrintWriter to write output to
     */     

    @Override
    public void setInput(ManagerInput<String,String> input, PrintWriter out) {
        this.check(input);
        // Sets are read and the output file is opened through the SingleElementUnionManager
        // helpers, so file parsing and output format match the non-strict manager exactly. The
        // sets are read before process is replaced. A read failure therefore leaves any earlier
        // process in place, and the output file is not opened.
        List<Set<String>> sets = SingleElementUnionManager.getSets(input, out);
        process = new StrictSingleElementUnionProc<>();
        process.setSets(sets);
        output = SingleElementUnionManager.getOutputFile(input, out);
    }
    
    /**
     * Throws an IllegalStateException if the {@code StrictSingleElementUnionProc} has 
     * not been initialized by the setInput method.
     */    
    
    private void checkState() {
        // A null process means setInput has not completed. Both getProcess and execute depend on
        // this check.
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
        // Results are written in the iteration order of the returned set, and the output file is
        // closed after the last one.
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
