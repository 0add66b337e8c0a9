/*
 * Solves a linear system read from a file by using a Mathematica kernel, and writes each
 * variable's solution, itself a linear combination, to an output file. setInput prepares
 * everything in a fixed order: it reads the equations into memory, opens the output file, starts
 * the solver, and only then builds the LinearSolverProcess, closing the output file again if the
 * solver cannot start. execute runs the process, writes the solution map entry by entry, and
 * closes both the output file and the solver whether or not the run succeeds. The public static
 * helpers for solver start-up, exception translation and equation reading can also be called from
 * outside this class.
 */
package sbrt.shell.mng.algebra;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.ext.ExternalSoftwareException;
import sbrt.ext.mma.algebra.MathematicaSolver;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.algebra.proc.LinearSolverProcess;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.RomiFile;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.math.LinearCombFormat;
import sbrt.shell.text.math.LinearCombFormatV1;

public final class LinearSolverManager extends AbstractProcessManager implements
        KernelProcessManager<String, String> {

    /**
     * These keyword names are public so that the static helpers and outside callers use the same
     * keys.
     */
    public static final String KERNEL_LINK_CMD = "Kernel Link Command";
    public static final String EQUATIONS_FILE = "Equations File";

    public static final UnmodifiableSet<String> requiredKeywords;
    public static final UnmodifiableSet<String> optionalKeywords;

    static {

        Set<String> requiredSet = new TreeSet<String>();
        requiredSet.add(EQUATIONS_FILE);
        requiredSet.add("Output File Name");
        requiredSet.add(KERNEL_LINK_CMD);

        requiredKeywords = new UnmodifiableSet<String>(requiredSet);

        Set<String> optionalSet = new TreeSet<String>();

        optionalKeywords = new UnmodifiableSet<String>(optionalSet);

    }

    public LinearSolverManager() {
        super();
    }

    /**
     * Starts a solver with the command found under the kernel link key. A start-up failure is
     * turned into an ApplicationException by interpret, and DONE is printed only if start-up
     * succeeds.
     */
    public static MathematicaSolver<String> getSolver(
            ManagerInput<String, String> input, PrintWriter out) {

        out.print("Initializing Mathematica ... ");
        out.flush();
        String mathKernel = input
                .getRequiredValue(LinearSolverManager.KERNEL_LINK_CMD);
        MathematicaSolver<String> solver = null;
        try {
            solver = new MathematicaSolver<String>(mathKernel);
        } catch (ExternalSoftwareException e) {
            throw interpret(e);
        }
        out.println("DONE");

        return solver;
    }

    /**
     * Wraps a solver failure for the shell: the message quotes the trimmed message of the
     * exception's cause, and the original exception is passed along with it. The exception is
     * returned rather than thrown, so callers write throw interpret(e).
     */
    public static ApplicationException interpret(ExternalSoftwareException e) {

        String message = "Mathematica threw an exception. "
                + "Its error message is '" + e.getCause().getMessage().trim()
                + "'.";

        return new ApplicationException(message, e);
    }

    /**
     * Opens the file the solutions are written to; each data item is a map entry with a
     * variable-name key and a linear-combination value.
     */
    private static RomoFile<String, LinearComb<String>> getOutputFile(
            ManagerInput<String, String> input, PrintWriter out) {

        String fileName = input
                .getRequiredValue("Output File Name");

        out.print("Opening '" + fileName + "' ... ");
        out.flush();

        NonEmptyStringFormat keyFormat = new NonEmptyStringFormat();
        LinearCombFormat<String> valueFormat = LinearCombFormatV1.getBasic();

        MapFormat<String, LinearComb<String>> format = new EqualsMapFormatV1<String, LinearComb<String>>(
                keyFormat, valueFormat);
        RomoFile<String, LinearComb<String>> file = new RomoFile<String, LinearComb<String>>(
                fileName, format);

        out.println("DONE");

        return file;

    }

    /**
     * Of the three overloads, this one looks up the file name, the next one adds progress output,
     * and the last one does the reading.
     */
    public static Map<LinearComb<String>, Double> getEquations(
            ManagerInput<String, String> input, PrintWriter out) {

        String fileName = input.getRequiredValue(EQUATIONS_FILE);

        return getEquations(fileName, out);

    }

    public static Map<LinearComb<String>, Double> getEquations(
            String fileName, PrintWriter out) {

        out.print("Reading '" + fileName + "' ... ");
        out.flush();

        Map<LinearComb<String>, Double> equations = getEquations(fileName);

        out.println("DONE");

        return equations;

    }

    /**
     * Reads the whole equations file into one map whose keys are linear combinations and whose
     * values are doubles, so the file does not need to stay open afterwards.
     */
    public static Map<LinearComb<String>, Double> getEquations(String fileName) {

        LinearCombFormat<String> combFormat = LinearCombFormatV1.getBasic();
        DoubleFormat valueFormat = new DoubleFormatV1();
        MapFormat<LinearComb<String>, Double> mapFormat = new EqualsMapFormatV1<LinearComb<String>, Double>(
                combFormat, valueFormat);

        RomiFile<LinearComb<String>, Double> file = new RomiFile<LinearComb<String>, Double>(
                fileName, mapFormat);

        // The file is closed once the whole map has been read into memory, or when reading fails.
        try {
            return file.getMap();
        } finally {
            file.close();
        }

    }

    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }

    public LinearSolverProcess<String> getProcess() {
        checkState();
        return process;
    }

    /**
     * The steps run in this order so that at most one resource is open when a step can fail: the
     * equations file is already closed before the output is opened, and the output is closed again
     * if the solver fails to start. ApplicationException is caught below as a RuntimeException,
     * because interpret's result is thrown without being declared, which Java allows only for
     * unchecked exceptions.
     */
    public void setInput(ManagerInput<String, String> input, PrintWriter out) {

        super.check(input);

        Map<LinearComb<String>, Double> equations = getEquations(input, out);
        outputFile = getOutputFile(input, out);

        out.println();

        try {
            solver = getSolver(input, out);
        } catch (RuntimeException e) {
            closeFile(outputFile, out);
            throw e;
        }

        // process is assigned last, so checkState passes only after every earlier step has
        // succeeded.
        process = new LinearSolverProcess<String>();
        process.setEquations(equations);
        process.setSolver(solver);

    }

    /**
     * A null process means that setInput was never called or did not finish.
     */
    private void checkState() {
        if (process == null) {
            String message = "No input was provided.";
            throw new IllegalStateException(message);
        }
    }

    public void execute(PrintWriter out) {

        checkState();

        try {

            // The SingleRm collects the one solution that the process produces.
            SingleRm<LinearSystemSolution<String>> rm = new SingleRm<LinearSystemSolution<String>>();

            out.println();
            out.print("Solving the linear system ... ");
            out.flush();

            process.run(rm);

            // The solution maps each variable name to a linear combination, and each entry becomes
            // one item in the output file.
            Map<String, LinearComb<String>> solutions = rm.getResults().toMap();

            for (Map.Entry<String, LinearComb<String>> entry : solutions
                    .entrySet()) {
                outputFile.addData(entry);
            }

            out.println("DONE");
            out.println();

        } catch (ExternalSoftwareException e) {

            // The first line break ends the unfinished progress line and the second leaves a blank
            // line before the translated exception propagates.
            out.println();
            out.println();
            throw interpret(e);

        } finally {

            // Both resources are released whatever happened, so another run needs a new call to
            // setInput, which opens a new file and a new solver.
            closeFile(outputFile, out);
            solver.close();

        }

    }

    /**
     * This is built by setInput from the equations and the solver; when it is non-null, the
     * manager is ready to run.
     */
    private LinearSolverProcess<String> process;
    /**
     * The solver belongs to this manager and is closed at the end of execute.
     */
    private MathematicaSolver<String> solver;
    private RomoFile<String, LinearComb<String>> outputFile;

}
