package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.CatalyzedFluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.comp.FbaOptException;
import sbrt.kernel.fba.comp.RxnDeletionComputer;
import sbrt.kernel.fba.proc.CatalystDeletionProcess;
import sbrt.kernel.math.ConstraintViolationException;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolverException;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.io.fba.FbaOptOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.CatalystSetFormat;
import sbrt.shell.text.fba.CatalystSetFormatV1;

/**
 * 
 * The {@code CatalystDeletionManager} manages the execution of the process to perform 
 * a catalyst deletion experiment.
 * 
 * @see CatalystDeletionProcess 
 */

public final class CatalystDeletionManager extends FbaManager {
    // Class Variables --------------------------------------------------------
    
    /**
     * The keyword for the file containing the catalyst sets to delete.
     */
    
    public final static String CATALYST_DELETION_FILE = "Catalyst Deletion File";

    /**
     * An unmodifiable set of the keywords that must present in the
     * input.
     */
    
    public static final UnmodifiableSet<String> requiredKeywords;

    /**
     * An unmodifiable set of the keywords that are optional in the
     * input.
     */
    
    public static final UnmodifiableSet<String> optionalKeywords;
    
    static {
        Set<String> s;

        // All of these keys must appear in the input. The four optional ones below may be left
        // out.
        s = new TreeSet<>();
        s.add("Reaction File");
        s.add("Reaction-Catalyst File");
        s.add("Program Solver");
        s.add("Objective Function");
        s.add("Optimization Sense");
        s.add("Constraints File");
        s.add(CATALYST_DELETION_FILE);
        s.add("Output File Name");
        s.add("Data Headers");
        requiredKeywords = new UnmodifiableSet<>(s);

        s = new TreeSet<>();
        s.add("Constraint Tolerance");
        s.add("Zero Cutoff");
        s.add("Safety Level");
        s.add("Program Solver Parameter File");
        optionalKeywords = new UnmodifiableSet<>(s);
    }
    
    /**
     * Extracts a catalyst set source from the input. Writes to the
     * {@link PrintWriter} argument information about the status of the
     * catalyst set source.
     * 
     * @param input The manager input
     * @param out The PrintWriter to write output to
     * @param fluxome The fluxome to which the catalyst sets are applied
     * @return An InputFile representing the catalyst set file parsed from the input.
     */
    
    public static InputFile<Set<String>> getDeletionFile(ManagerInput<String,String> input, PrintWriter out, CatalyzedFluxome fluxome) {
        String fileName = input.getRequiredValue(CATALYST_DELETION_FILE);
        out.print("Opening '" + fileName + "' ... ");       
        out.flush();
        InputFile<Set<String>> inputFile = getDeletionFile(fileName, fluxome);
        out.println("DONE");
        return inputFile;
    }
    
    /**
     * Opens an {@link InputFile} for a catalyst set file of the
     * correct format.
     * 
     * @param fileName The name of the file from which to read catalyst set data.
     * @param fluxome The fluxome to which the catalyst sets are applied
     * @return An InputFile of the catalyst sets in the file
     */

    public static InputFile<Set<String>> getDeletionFile(String fileName, CatalyzedFluxome fluxome) {
        // The catalyst set format is built against the fluxome, so the fluxome must be built
        // before this file is opened.
        CatalystSetFormat enzFormat = new CatalystSetFormatV1(fluxome);
        return new TextInputFile<>(fileName, enzFormat);
    }

    // Instance Variables ----------------------------------------------------

    private CatalystDeletionProcess<MixedFluxome> process;
    private InputFile<Set<String>> deletionFile;
    private FbaOptOutputFile<MixedFluxome> outputFile;
    
    // Public Instance Methods ------------------------------------------------

    @Override
    public Set<String> getRequiredKeys() {
        return requiredKeywords;
    }

    @Override
    public Set<String> getOptionalKeys() {
        return optionalKeywords;
    }
    
    /*
    * Close any resources currently held by this manager before starting
    * another process.
    */
    
    private void closeFiles(PrintWriter out) {
        // Either file may still be null if setInput has never run or failed before opening it, so
        // each is checked separately.
        if(outputFile != null) {
            closeFile(outputFile, out);
        }
        if(deletionFile != null) {
            closeFile(deletionFile, out);
        }
    }
    
    /**
     * Initializes the {@link CatalystDeletionProcess} from the user input.
     * Writes to the {@link PrintWriter} argument information about the status 
     * of the input file.
     * 
     * @param input The manager input.
     * @param out The PrintWriter to write output to
     */     

    @Override
    public void setInput(ManagerInput<String,String> input, PrintWriter out) {
        this.check(input);
        // Files left open by an earlier setInput are closed before new ones are opened, so reusing
        // a manager does not keep the old handles.
        closeFiles(out);
        // The computer is built first because its fluxome is needed by the objective function, the
        // deletion file format and the output file below.
        RxnDeletionComputer<MixedFluxome> computer = RxnDeletionManager.getMixedDelComp(input, out);
        MixedFluxome fluxome = computer.getFluxome();
        printFluxomeInfo(fluxome, out);
        process = new CatalystDeletionProcess<>(computer);
        // The objective and sense are set on the process before the catalyst source is attached.
        MathExpr<String> objective = FbaOptManager.getObjFunc(input, out, fluxome);
        process.setObjectiveFunction(objective);
        OptSense sense = FbaOptManager.getOptSense(input);
        process.setOptimizationSense(sense);
        deletionFile = getDeletionFile(input, out, fluxome);
        process.setCatalystDelSource(deletionFile);
        // The output file is opened last, so it is not created when an earlier step of the input
        // fails.
        outputFile = FbaOptManager.getMultiResultsOutputFile(input, out, fluxome);
    }
    
    private void checkState() {
        // A null process means setInput has not got past building the process, so no input can be
        // run.
        if(process == null) {
            String s = "No manager input was provided.";
            throw new IllegalStateException(s);
        }
    }
    
    /**
     * Returns the {@link CatalystDeletionProcess} initialized by the {@link
     * #setInput(ManagerInput, java.io.PrintWriter) } method.
     *
     * @exception IllegalStateException If the {@link
     * #setInput(ManagerInput, java.io.PrintWriter)} method has not been
     * run.
     * 
     * @return The {@link CatalystDeletionProcess} initialized by the {@link
     * #setInput(ManagerInput, java.io.PrintWriter)} method
     */
    
    public CatalystDeletionProcess<MixedFluxome> getProcess() {
        checkState();
        return process;
    }    

    /**
     * Executes the catalyst deletion process.
     *
     * @param out The PrintWriter to write output to
     * 
     * @exception IllegalStateException If the {@link
     * #setInput(ManagerInput, java.io.PrintWriter)} method has not been
     * run.
     */    
    
    @Override    
    public void execute(PrintWriter out) {
        checkState();
        try {
            // Solver, optimization and constraint errors are each translated by FbaOptManager. The
            // last two are given the process for context.
            runProcess(process, outputFile, out);
        } catch(ProgramSolverException e) {
            throw FbaOptManager.interpret(e);
        } catch(FbaOptException e) {
            throw FbaOptManager.interpret(e, process);
        } catch(ConstraintViolationException e) {
            throw FbaOptManager.interpret(e, process);
        } finally {
            // The files are closed whether the run succeeds or throws, so they are released even
            // on a failed run.
            closeFiles(out);
        }
    }
}
