package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.NetworkInfoProcess;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.MapManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.fba.CatalystVerifier;
import sbrt.shell.text.fba.ChemSpeciesVerifier;
import sbrt.shell.text.fba.RxnNameExprFormatV1;
import sbrt.shell.text.fba.RxnNameSetFormat;
import sbrt.shell.text.fba.RxnNameSetFormatV1;
import sbrt.shell.text.fba.RxnNameVerifier;

/**
 * A process manager for a {@link NetworkInfoProcess}. This manager
 * tabulates the number of chemical species and reactions.  In addition,
 * optional files can be written, such as the reaction name file, the
 * chemical species file, the catalyst file, the stoichiometry matrix file,
 * the equivalent reaction file and the equation file.
 * <p>
 * The manager requires only a reaction file as input.
 */
public final class NetworkInfoManager extends FbaManager {

    /**
     * Name of tag for equivalent reaction output file.
     */
    public static final String EQUIV_RXN_FILE_NAME
        = "Equivalent Reaction File Name";

    /**
     * Name of tag for linear equation output file.
     */
    public static final String EQUATION_FILE_NAME
        = "Equation File Name";

    /**
     * Name of tag for stoichiometry matrix output file.
     */
    public static final String S_MATRIX_FILE_NAME
        = "Stoichiometry Matrix File Name";

    /**
     * Name of tag for chemical species output file.
     */
    public static final String CHEM_SPECIES_FILE_NAME
        = "Chemical Species File Name";

    /**
     * Name of tag for reaction name output file.
     */
    public static final String RXN_NAME_FILE_NAME
        = "Reaction Name File Name";

    /**
     * Name of tag for reaction output file.
     */
    public static final String RXN_OUTPUT_FILE_NAME
        = "Reaction Output File Name";

    /**
     * Name of tag for catalyst output file.
     */
    public static final String CATALYST_FILE_NAME
        = "Catalyst File Name";

    /**
     * Default constructor
     */
    public NetworkInfoManager() {
    }

    /**
     * The process created by this manager.
     */
    private NetworkInfoProcess<MixedFluxome> process;

    /**
     * The provided input.
     */
    private MapManagerInput<String, String> input;

    /**
     * Required keywords.
     */
    public static final UnmodifiableSet<String> requiredKeywords;

    /**
     * Optional keywords.
     */
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        // Only the reaction file is required. Every output file is optional and is written only
        // when its key appears in the input.
        Set<String> set = new TreeSet<>();
        set.add("Reaction File");
        requiredKeywords = new UnmodifiableSet<>(set);
        set = new TreeSet<>();
        set.add("Reaction-Catalyst File");
        set.add(CATALYST_FILE_NAME);
        set.add(CHEM_SPECIES_FILE_NAME);
        set.add(RXN_NAME_FILE_NAME);
        set.add(EQUIV_RXN_FILE_NAME);
        set.add(EQUATION_FILE_NAME);
        set.add(S_MATRIX_FILE_NAME);
        optionalKeywords = new UnmodifiableSet<>(set);
    }

    /**
     * Prints a tabulation of information about the fluxome.
     * @param fluxome the fluxome
     * @param out the output stream
     */
    public static void printBasicInfo(MixedFluxome fluxome, PrintWriter out) {
        out.println();
        out.println("Number of chemical species: " + fluxome.species());
        out.println("Number of chemical reactions: " + fluxome.rxns());
        out.println("Number of internal reactions: " + fluxome.internalRxns());
        out.println("Number of exchange reactions: " + fluxome.exchangeRxns());
        // The label is flushed before the count, so it shows while the loop walks every reaction.
        out.print("Number of non-zero matrix elements: ");
        out.flush();
        int total = 0;
        // Counts one matrix element per reactant or product term. For A + 2 B -> C the reaction
        // adds 3. A species on both sides of one reaction adds one per side.
        for (ChemRxn rxn : fluxome.getRxns().values()) {
            total += rxn.getReactants().terms();
            total += rxn.getProducts().terms();
        }
        out.println(total);
        out.println("Number of user-defined flux constraints: "
            + fluxome.addedConstraints());
        out.println("Number of catalysts: " + fluxome.catalysts());
        out.println();
    }

    /**
     * {@inheritDoc}
     * @return the required keywords
     */
    @Override
    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    /**
     * {@inheritDoc}
     * @return the optional keywords
     */
    @Override
    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }

    /**
     * Gets the process created by this manager.
     * @return the process
     */
    public NetworkInfoProcess<MixedFluxome> getProcess() {
        // Throws IllegalStateException until setInput has completed.
        checkState();
        return process;
    }

    /**
     * Checks that the current state variables are valid.
     */
    private void checkState() {
        if (process == null) {
            String message = "No manager input was provided.";
            throw new IllegalStateException(message);
        }
    }

    @Override
    public void setInput(ManagerInput<String, String> input, PrintWriter out) {
        // The process is created before the input is stored. checkState tests only the process,
        // and both are set once this method returns normally.
        check(input);
        MixedFluxome fluxome = getMixedFluxome(input, out);
        process = new NetworkInfoProcess<>(fluxome);
        // The write methods read their file names from this stored input, not from the caller's
        // object.
        this.input = new MapManagerInput<>(input.toMap());
        printBasicInfo(fluxome, out);
    }

    @Override
    public void execute(PrintWriter out) {
        checkState();
        // Each call reruns the process. Results come from a single-result manager and are not kept
        // between calls.
        SingleRm<NetworkInfoProcess.Results<MixedFluxome>> rm;
        rm = new SingleRm<>();
        process.run(rm);
        NetworkInfoProcess.Results<MixedFluxome> results = rm.getResults();
        writeOptionalFiles(results, out);
    }

    /**
     * Writes the optional output files.
     */
    private void writeOptionalFiles(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        // Each writer returns at once when its key is absent, so any subset of the files may be
        // written. Requested files are written in this order.
        writeRxnNameFile(results, out);
        writeChemSpeciesFile(results, out);
        writeCatalystFile(results, out);
        writeStoichMatrixFile(results, out);
        writeEquivalentRxnFile(results, out);
        writeEquationFile(results, out);
    }

    /**
     * Writes the reaction name file.
     */
    private void writeRxnNameFile(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        String key = RXN_NAME_FILE_NAME;
        String fileName = input.getOptionalValue(key);
        // A null value means the key was not given, and nothing is printed or written.
        if (fileName == null) return;
        out.print("Writing '" + fileName + "' ... ");
        out.flush();
        Fluxome fluxome = process.getFluxome();
        RxnNameVerifier formatter = new RxnNameVerifier(fluxome);
        OutputFile<String> file;
        // Each name passes through a RxnNameVerifier built on the process fluxome before it
        // reaches the file.
        file = new TextOutputFile<>(fileName, formatter);
        try {
            for (String rxnName : results.getRxnNames()) {
                file.addData(rxnName);
            }
        } finally {
            file.close();
        }
        out.println("DONE");
    }

    /**
     * Writes the chemical species file.
     */
    private void writeChemSpeciesFile(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        String key = CHEM_SPECIES_FILE_NAME;
        String fileName = input.getOptionalValue(key);
        if (fileName == null) return;
        out.print("Writing '" + fileName + "' ... ");
        out.flush();
        Fluxome fluxome = process.getFluxome();
        ChemSpeciesVerifier formatter = new ChemSpeciesVerifier(fluxome);
        OutputFile<String> file;
        file = new TextOutputFile<>(fileName, formatter);
        try {
            for (String species : results.getChemSpecies()) {
                file.addData(species);
            }
        } finally {
            file.close();
        }
        out.println("DONE");
    }

    /**
     * Writes the catalyst file.
     */
    private void writeCatalystFile(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        String fileName = input.getOptionalValue(CATALYST_FILE_NAME);
        if (fileName == null) return;
        out.print("Writing '" + fileName + "' ... ");
        out.flush();
        // The catalyst formatter needs a CatalyzedFluxome, and the process fluxome, a
        // MixedFluxome, is used here in that role.
        CatalyzedFluxome fluxome = process.getFluxome();
        CatalystVerifier formatter = new CatalystVerifier(fluxome);
        OutputFile<String> file;
        file = new TextOutputFile<>(fileName, formatter);
        try {
            for (String catalyst : results.getCatalysts()) {
                file.addData(catalyst);
            }
        } finally {
            file.close();
        }
        out.println("DONE");
    }

    /**
     * Writes the linear equation file. Each line in the file is an equation
     * of the form linear expression = 0.
     */
    private void writeEquationFile(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        String key = EQUATION_FILE_NAME;
        String fileName = input.getOptionalValue(key);
        if (fileName == null) return;
        out.print("Writing '" + fileName + "' ... ");
        out.flush();
        Fluxome fluxome = process.getFluxome();
        RxnNameExprFormatV1 formatter = new RxnNameExprFormatV1(fluxome);
        // Lines are already strings here, so the basic file takes no line formatter.
        OutputFile<String> output = TextOutputFile.getBasic(fileName);
        // Each combination is over reaction names with stoichiometric coefficients. A species made
        // by R1 and used by R2 gives a line in which R1 and R2 have opposite signs, followed by "
        // = 0.0".
        try {
            List<LinearComb<String>> exprs = results.getStoichMatrix()
                .toLinearCombs();
            for (LinearComb<String> e : exprs) {
                String equation = formatter.format(e) + " = 0.0";
                output.addData(equation);
            }
        } finally {
            output.close();
        }
        out.println("DONE");
    }

    /**
     * Writes the stoichiometry matrix.
     */
    private void writeStoichMatrixFile(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        String key = S_MATRIX_FILE_NAME;
        String fileName = input.getOptionalValue(key);
        if (fileName == null) return;
        out.print("Writing '" + fileName + "' ... ");
        out.flush();
        Fluxome fluxome = process.getFluxome();
        RxnNameVerifier rxnNameFormat = new RxnNameVerifier(fluxome);
        ChemSpeciesVerifier speciesFormat = new ChemSpeciesVerifier(fluxome);
        DoubleFormat numSimpleFormat = new DoubleFormatV1();
        OutputFile<String> output = TextOutputFile.getBasic(fileName);
        try {
            SparseDoubleMatrix<String, String> matrix;
            matrix = results.getStoichMatrix();
            // Rows are chemical species and columns are reactions. The same column set is iterated
            // for the header and for every row, so cells line up under their reaction names.
            Set<String> rows = matrix.getRowIndices();
            Set<String> cols = matrix.getColumnIndices();
            // The first line of the file contains the names of the reactions.
            StringBuilder line = new StringBuilder(fluxome.rxns() * 20);
            for (String rxn : cols) {
                // The header begins with a separator, leaving the species column blank.
                line.append(" | ");
                line.append(rxnNameFormat.format(rxn));
            }
            output.addData(line.toString());
            // Each subsequent line contains the chemical species and the
            // coefficients from the stoichiometric matrix.
            for (String species : rows) {
                // The builder is cleared and reused for each species row.
                line.delete(0, line.length());
                line.append(speciesFormat.format(species));
                for (String rxn : cols) {
                    // Every species row lists every reaction, so the file has one cell per
                    // species-reaction pair.
                    double v = matrix.getElement(species, rxn);
                    line.append(" | ");
                    line.append(numSimpleFormat.format(v));
                }
                output.addData(line.toString());
            }
        } finally {
            output.close();
        }
        out.println("DONE");
    }

    /**
     * Writes the equivalent reaction sets file.
     */
    private void writeEquivalentRxnFile(
        NetworkInfoProcess.Results<MixedFluxome> results, PrintWriter out)
    {
        String fileName = input.getOptionalValue(EQUIV_RXN_FILE_NAME);
        if (fileName == null) return;
        out.print("Writing '" + fileName + "' ... ");
        out.flush();
        Fluxome fluxome = process.getFluxome();
        RxnNameSetFormat rxnNameFormat = new RxnNameSetFormatV1(fluxome);
        OutputFile<Set<String>> outFile;
        outFile = new TextOutputFile<>(fileName, rxnNameFormat);
        // Each set of equivalent reactions becomes one entry, formatted by RxnNameSetFormatV1.
        try {
            for (Set<String> equivs : results.getEquivRxns()) {
                outFile.addData(equivs);
            }
        } finally {
            outFile.close();
        }
        out.println("DONE");
    }

}
