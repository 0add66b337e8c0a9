package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.comp.FbaOptException;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.proc.ObjFunAnalysis;
import sbrt.kernel.math.ConstraintViolationException;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolverException;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.io.fba.FbaOptOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.RxnNameExprFormat;

/**
 * A process manager for a {@link ObjFunAnalysis}. Given
 * a fluxome and an objective function file containing multiple objective
 * functions, this manager constructs a {@code ObjFunAnalysis} and then
 * optimizes the objective functions.
 */
public final class ObjectiveFunctionManager extends FbaManager {

    /**
     * Name of tag for objective function file.
     */
    public static final String OBJ_FUNCT_FILE
        = "Objective Function File";

    /**
     * Name of tag for file format of the objective function
     * file.
     * @see FileFormat
     */
    public static final String OBJ_FUNCT_FILE_FORMAT
        = "Objective Function File Format";

    /**
     * Required keywords.
     */
    public static final UnmodifiableSet<String> requiredKeywords;

    /**
     * Optional keywords.
     */
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        // Reaction, solver, sense, constraints, objective and output settings are all required.
        // Only the safety level, tolerance, objective file format and solver parameter file may be
        // omitted.
        Set<String> set = new TreeSet<>();
        // FBA keywords
        set.add("Reaction File");
        set.add("Program Solver");
        set.add("Optimization Sense");
        set.add("Constraints File");
        // objective function
        set.add(OBJ_FUNCT_FILE);
        // output
        set.add("Output File Name");
        set.add("Data Headers");
        requiredKeywords = new UnmodifiableSet<>(set);
        set = new TreeSet<>();
        // FBA keywords
        set.add("Safety Level");
        set.add("Constraint Tolerance");
        // objective function
        set.add(OBJ_FUNCT_FILE_FORMAT);
        set.add("Program Solver Parameter File");
        optionalKeywords = new UnmodifiableSet<>(set);
    }

    /**
     * Creates an optimization input file.
     * @param input the manager input
     * @param out the output stream
     * @param fluxome the fluxome
     * @return a reference to the input file
     */
    public static TextInputFile<LinearComb<String>> getInputFile(
        ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
    {
        String fileName = input.getRequiredValue(OBJ_FUNCT_FILE);
        // The file name is printed before opening, so a failure while opening shows which file was
        // involved.
        out.print("Opening '" + fileName + "' ... ");
        out.flush();
        // This value is null when the format key is absent, and getFileFormat receives it as is.
        String fileFormat = input.getOptionalValue(OBJ_FUNCT_FILE_FORMAT);
        FileFormat format = getFileFormat(fileFormat);
        TextInputFile<LinearComb<String>> objFile;
        objFile = getInputFile(fileName, format, fluxome);
        out.println("DONE");
        return objFile;
    }

    /**
     * Creates an optimization input file.
     * @param fileName the file name
     * @param format the file format
     * @param fluxome the fluxome
     * @return a reference to the input file
     */
    public static TextInputFile<LinearComb<String>> getInputFile(
        String fileName, FileFormat format, Fluxome fluxome)
    {
        RxnNameExprFormat<LinearComb<String>, String> lineFormat;
        lineFormat = getRxnNameExprFormat(fluxome);
        return new TextInputFile<>(fileName, format, lineFormat);
    }

    /**
     * Creates an optimization input file.
     * @param fileName the file name
     * @param fluxome the fluxome
     * @return a reference to the input file
     */
    public static TextInputFile<LinearComb<String>> getInputFile(
        String fileName, Fluxome fluxome)
    {
        // Uses FileFormat.TEXT when no format is given.
        return getInputFile(fileName, FileFormat.TEXT, fluxome);
    }

    /**
     * Default constructor.
     */
    public ObjectiveFunctionManager() {
    }

    /**
     * The objective function analysis process.
     */
    private ObjFunAnalysis<MixedFluxome> process;

    /**
     * The objective function input file.
     */
    private InputFile<LinearComb<String>> objectiveFile;

    /**
     * The output file.
     */
    private FbaOptOutputFile<MixedFluxome> outputFile;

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
     * Closes all of the resources.
     * @param out the output source
     */
    private void closeFiles(PrintWriter out) {
        // Either file is still null before the first setInput.
        if (outputFile != null) {
            closeFile(outputFile, out);
        }
        if (objectiveFile != null) {
            closeFile(objectiveFile, out);
        }
    }

    @Override
    public void setInput(ManagerInput<String, String> input, PrintWriter out) {
        // Files from a previous setInput are closed before new ones are opened, so calling
        // setInput again does not leave them open.
        check(input);
        // close old files
        closeFiles(out);
        // The optimizer comes first because its fluxome is needed to read the objective file and
        // to create the output file.
        FbaOptimizer<MixedFluxome> computer = FbaOptManager.getMixedComp(input, out);
        MixedFluxome fluxome = computer.getFluxome();
        printFluxomeInfo(fluxome, out);
        process = new ObjFunAnalysis<>(computer);
        OptSense sense = FbaOptManager.getOptSense(input);
        process.setOptimizationSense(sense);
        objectiveFile = getInputFile(input, out, fluxome);
        process.setObjectiveFunctionSource(objectiveFile);
        outputFile = FbaOptManager.getMultiResultsOutputFile(input, out, fluxome);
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

    /**
     * Gets the process for this manager.
     * @return the process
     */
    public ObjFunAnalysis<MixedFluxome> getProcess() {
        checkState();
        return process;
    }

    @Override
    public void execute(PrintWriter out) {
        checkState();
        try {
            // Solver, optimizer and constraint exceptions are translated by
            // FbaOptManager.interpret into the exception thrown here. The finally block closes
            // both files whether the run succeeds or fails.
            runProcess(process, outputFile, out);
        } catch (ProgramSolverException e) {
            throw FbaOptManager.interpret(e);
        } catch (FbaOptException e) {
            throw FbaOptManager.interpret(e, process);
        } catch (ConstraintViolationException e) {
            throw FbaOptManager.interpret(e, process);
        } finally {
            closeFiles(out);
        }
    }

}
