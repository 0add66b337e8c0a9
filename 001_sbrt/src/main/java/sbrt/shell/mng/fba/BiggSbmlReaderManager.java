/*
 * Reads an SBML file through BiggSbmlReader and writes the reaction and gene files named in the
 * input. setInput checks the input and only stores the three file names. execute must come after
 * it: it opens the reader, then writes each output whose name was given. A FormatException from
 * writing becomes an ApplicationException.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ShellProcessManager;
import sbrt.shell.proc.fba.BiggSbmlReader;
import sbrt.shell.text.FormatException;

/**
 * 
 * The {@code BiggSbmlReaderManager} manages the execution of a {@link BiggSbmlReader} process.
 * The manager reads an SBML file and writes the reaction and gene files named
 * in the input.
 * 
 * @see BiggSbmlReader
 */

public final class BiggSbmlReaderManager 
        extends AbstractProcessManager 
        implements ShellProcessManager<String, String> {
    // Class Variables --------------------------------------------------------
    
    public static final String GENE_FILE_NAME = "Gene File Name";

    public static final String RXN_FILE_NAME = "Reaction File Name";

    public static final String SBML_INPUT_FILE = "SBML Input File";

    /**
     * Only the SBML input is required, so a run that names neither output opens the SBML file and
     * writes nothing.
     */
    public static final UnmodifiableSet<String> requiredKeywords;
 
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        Set<String> s;

        s = new TreeSet<>();
        s.add(SBML_INPUT_FILE);
        requiredKeywords = new UnmodifiableSet<>(s);

        s = new TreeSet<>();
        s.add(RXN_FILE_NAME);
        s.add(GENE_FILE_NAME);
        optionalKeywords = new UnmodifiableSet<>(s);
    }
    
    // Instance Variables -----------------------------------------------------

    private String inputFileName;
    
    /**
     * Null when the reaction file keyword is absent, and writeFiles then skips that file;
     * geneFileName works the same way.
     */
    private String rxnFileName;
    
    private String geneFileName;
    
    // Public Instance Methods ------------------------------------------------

    @Override
    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    @Override
    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }
    
    @Override
    public void setInput(ManagerInput<String,String> input, PrintWriter out) {
        this.check(input);
        // No file is opened here, so a bad SBML path only fails once execute runs.
        inputFileName = input.getRequiredValue(SBML_INPUT_FILE);
        rxnFileName = input.getOptionalValue(RXN_FILE_NAME);
        geneFileName = input.getOptionalValue(GENE_FILE_NAME);
    }
    
    private void checkState() {
        // inputFileName stays null until setInput assigns it, so it marks whether setInput has
        // run.
        if(inputFileName == null) {
            String s = "No input was provided.";
            throw new IllegalStateException(s);
        }        
    }
    
    @Override
    public void execute(PrintWriter out) {
        checkState();
        out.print("Opening '" + inputFileName + "' ... ");
        out.flush();
        BiggSbmlReader reader = new BiggSbmlReader(inputFileName);
        out.println("DONE");
        out.println();
        try {
            // Only a FormatException gets the parsing message prefix; any other exception from the
            // reader passes up unchanged.
            writeFiles(reader, out);
        } catch(FormatException e) {
            String s = "An error occurred while parsing the SBML file. " +
                    e.getMessage();
            throw new ApplicationException(s);
        }
    }
    
    private void writeFiles(BiggSbmlReader reader, PrintWriter out) {
        // The reaction file is written before the gene file, so if writing reactions throws, no
        // gene file is written.
        if(rxnFileName != null) {
            out.print("Writing '" + rxnFileName + "' ... ");
            out.flush();
            reader.writeRxns(rxnFileName);
            out.println("DONE");
        }
        if(geneFileName != null) {
            out.print("Writing '" + geneFileName + "' ... ");
            out.flush();
            reader.writeGenes(geneFileName);
            out.println("DONE");
        }        
    }           
}
