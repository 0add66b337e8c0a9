package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ShellProcessManager;
import sbrt.shell.proc.fba.PalssonSbmlReader;
import sbrt.shell.text.FormatException;

/**
 * An interface for the {@link PalssonSbmlReader} process.
 */
public final class PalssonSbmlReaderManager extends AbstractProcessManager
    implements ShellProcessManager<String, String> {

    /**
     * The optional keyword for the gene file name.
     */
    public static final String GENE_FILE_NAME
        = "Gene File Name";

    /**
     * The optional keyword for the protein file name.
     */
    public static final String PROTEIN_FILE_NAME
        = "Protein File Name";

    /**
     * The optional keyword for the reaction file name.
     */
    public static final String RXN_FILE_NAME
        = "Reaction File Name";

    /**
     * The optional keyword for the flux vector file name.
     */
    public static final String FLUX_VECTOR_FILE_NAME
        = "Flux Vector File Name";

    /**
     * The optional keyword for the flux bounds file name.
     */
    public static final String FLUX_BOUNDS_FILE_NAME
        = "Flux Bounds File Name";

    /**
     * The required keyword for the SBML input file.
     */
    public static final String SBML_INPUT_FILE
        = "SBML Input File";

    /**
     * The required keywords.
     */
    public static final UnmodifiableSet<String> requiredKeywords;

    /**
     * The optional keywords.
     */
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        // Only the SBML input file is required. Each output file is written only when its keyword
        // is given.
        Set<String> set;
        set = new TreeSet<>();
        set.add(SBML_INPUT_FILE);
        requiredKeywords = new UnmodifiableSet<>(set);
        set = new TreeSet<>();
        set.add(RXN_FILE_NAME);
        set.add(GENE_FILE_NAME);
        set.add(PROTEIN_FILE_NAME);
        set.add(FLUX_VECTOR_FILE_NAME);
        set.add(FLUX_BOUNDS_FILE_NAME);
        optionalKeywords = new UnmodifiableSet<>(set);
    }

    /**
     * The path to the input SBML file.
     */
    private String inputFileName;

    /**
     * The path to the reaction output file.
     */
    private String rxnFileName;

    /**
     * The path to the gene output file.
     */
    private String geneFileName;

    /**
     * The path to the protein output file.
     */
    private String protFileName;

    /**
     * The path to file with flux vector data.
     */
    private String fluxVectorFileName;

    /**
     * The path to file with the flux bounds vector.
     */
    private String fluxBoundsFileName;

    /**
     * Default constructor.
     */
    public PalssonSbmlReaderManager() {
    }

    @Override
    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    @Override
    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }

    /**
     * Gets and validates the inputs for the reader process.
     * @param input the manager input
     * @param out the output stream
     */
    @Override
    public void setInput(ManagerInput<String, String> input, PrintWriter out) {
        check(input);
        // get required input file
        inputFileName = input.getRequiredValue(SBML_INPUT_FILE);
        // get the optional output files
        rxnFileName = input.getOptionalValue(RXN_FILE_NAME);
        // Each absent key leaves its field null, which writeFiles treats as a file not to write.
        geneFileName = input.getOptionalValue(GENE_FILE_NAME);
        protFileName = input.getOptionalValue(PROTEIN_FILE_NAME);
        fluxVectorFileName = input.getOptionalValue(FLUX_VECTOR_FILE_NAME);
        fluxBoundsFileName = input.getOptionalValue(FLUX_BOUNDS_FILE_NAME);
    }

    /**
     * Checks that the current state variables are valid.
     */
    private void checkState() {
        // The input file name is required, so a null value here means setInput has not been
        // called.
        if (inputFileName == null) {
            String message = "No input was provided.";
            throw new IllegalStateException(message);
        }
    }

    @Override
    public void execute(PrintWriter out) {
        checkState();
        out.print("Opening '" + inputFileName + "' ... ");
        out.flush();
        // The reader is created before "DONE" is printed, so the message appears only after the
        // file has been opened.
        PalssonSbmlReader reader=new PalssonSbmlReader(inputFileName);
        out.println("DONE");
        out.println();
        // Only a FormatException raised while writing is wrapped. The new message names SBML
        // parsing and keeps the original text.
        try {
            writeFiles(reader,out);
        }
        catch(FormatException e) {
            String message = "An error occurred while parsing the SBML file. "
                + e.getMessage();
            throw new ApplicationException(message);
        }
    }

    /**
     * Writes the output files requested by the user.
     */
    private void writeFiles(PalssonSbmlReader reader, PrintWriter out) {
        // Files are written in a fixed order: reactions, genes, proteins, flux vector, flux
        // bounds. An exception stops the files after it. Each file is preceded by a flushed
        // "Writing" message and followed by "DONE".
        if(rxnFileName!=null) {
            out.print("Writing '" + rxnFileName + "' ... ");
            out.flush();
            reader.writeRxns(rxnFileName);
            out.println("DONE");
        }
        if(geneFileName!=null) {
            out.print("Writing '" + geneFileName + "' ... ");
            out.flush();
            reader.writeGenes(geneFileName);
            out.println("DONE");
        }
        if(protFileName!=null) {
            out.print("Writing '" + protFileName + "' ... ");
            out.flush();
            reader.writeProteins(protFileName);
            out.println("DONE");
        }
        if(fluxVectorFileName!=null) {
            out.print("Writing '" + fluxVectorFileName + "' ... ");
            out.flush();
            reader.writeFluxVector(fluxVectorFileName);
            out.println("DONE");
        }
        if(fluxBoundsFileName!=null) {
            out.print("Writing '" + fluxBoundsFileName + "' ... ");
            out.flush();
            reader.writeFluxBounds(fluxBoundsFileName);
            out.println("DONE");
        }
    }

}
