/*
 * Solves S * v = 0 for a reaction network and writes the solution to a text file. setInput
 * validates the keyword input, builds a MixedFluxome and a LinearSystemSolver, wraps them in an
 * FbaSolverProcess and opens the output file. execute then runs the process once and writes each
 * entry of the solution map to that file. The process and the output file are held as fields
 * between the two calls, so execute must follow a setInput. Each execute ends by closing the file
 * and dropping the process, so the next run needs a fresh setInput.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.ext.ExternalSoftwareException;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.FbaSolverProcess;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.LinearSystemSolution;
import sbrt.kernel.math.algebra.LinearSystemSolver;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.algebra.LinearSolverManager;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.fba.RxnNameVerifier;
import sbrt.shell.text.math.LinearCombFormat;
import sbrt.shell.text.math.LinearCombFormatV1;

public final class FbaSolverManager
 extends FbaManager {

  /////////////////////////////////////////
  //                                     //
  //           Static Fields             //
  //                                     //
  /////////////////////////////////////////

  public static final UnmodifiableSet<String> requiredKeywords;
  public static final UnmodifiableSet<String> optionalKeywords;

  /////////////////////////////////////////
  //                                     //
  //         Nonstatic Fields            //
  //                                     //
  /////////////////////////////////////////

  private FbaSolverProcess<MixedFluxome> process;

  /**
   * Open from setInput until the end of execute; null before the first setInput and after each
   * reset.
   */
  private RomoFile<String, LinearComb<String>> outputFile;

  /////////////////////////////////////////
  //                                     //
  //              Initializer            //
  //                                     //
  /////////////////////////////////////////

  static {
    // The keys sit in a TreeSet, so they iterate sorted: Kernel Link Command, Output File Name,
    // Reaction File; no optional keys are accepted.
    Set<String> required = new TreeSet<>();
    required.add("Reaction File");
    required.add("Kernel Link Command");
    required.add("Output File Name");
    requiredKeywords = new UnmodifiableSet<>(required);
    Set<String> empty = Collections.emptySet();
    optionalKeywords = new UnmodifiableSet<>(empty);
  }

  /////////////////////////////////////////
  //                                     //
  //         Static Private Methods      //
  //                                     //
  /////////////////////////////////////////

  private static
  RomoFile<String, LinearComb<String>>
  getOutputFile (
  final ManagerInput<String, String> input,
  final PrintWriter out,
  final Fluxome fluxome) {
    String fileName = input.getRequiredValue("Output File Name");
    out.print("Opening '" + fileName + "' ... ");
    out.flush();
    // One verifier, built from the fluxome, checks the map keys and also the reaction names inside
    // each linear combination, so both refer to reactions of the loaded network.
    RxnNameVerifier keyFormat = new RxnNameVerifier(fluxome);
    LinearCombFormat<String> valueFormat = new LinearCombFormatV1<>(keyFormat);
    MapFormat<String, LinearComb<String>> format =
     new EqualsMapFormatV1<>(
     keyFormat,
     valueFormat);
    RomoFile<String, LinearComb<String>> file =
     new RomoFile<>(
     fileName,
     format);
    out.println("DONE");
    return file;
  }

  /////////////////////////////////////////
  //                                     //
  //         Instance Methods            //
  //                                     //
  /////////////////////////////////////////

  @Override
  public UnmodifiableSet<String> getRequiredKeys () {
    return requiredKeywords;
  }

  @Override
  public UnmodifiableSet<String> getOptionalKeys () {
    return optionalKeywords;
  }

  public FbaSolverProcess<MixedFluxome> getProcess () {
    checkState();
    return process;
  }

  /**
   * Drops the process and closes the output file. Before the first setInput the file is null and
   * nothing is closed.
   */
  private void reset (final PrintWriter out) {
    process = null;
    if (outputFile != null) {
      closeFile(outputFile, out);
      outputFile = null;
    }
  }

  /**
   * Guards getProcess and execute; process is null before setInput and again after every execute,
   * because execute always ends with reset.
   */
  private void checkState () {
    if (process == null) {
      throw new IllegalStateException("No manager input was provided.");
    }
  }

  @Override
  public void setInput (final ManagerInput<String, String> input, final PrintWriter out) {
    check(input);
    // Closes any file left from an earlier setInput before this input's file is opened.
    reset(out);
    MixedFluxome fluxome = getMixedFluxome(input, out);
    out.println();
    LinearSystemSolver<String> solver = LinearSolverManager.getSolver(input, out);
    // The solver is set right after construction, before run can be called in execute.
    this.process = new FbaSolverProcess<>(fluxome);
    process.setSolver(solver);
    printFluxomeInfo(fluxome, out);
    outputFile = getOutputFile(input, out, fluxome);
  }

  public void execute (final PrintWriter out) {
    checkState();
    try {
      // SingleRm holds the one LinearSystemSolution the process yields; toMap turns it into
      // reaction name to linear combination, and each entry becomes one addData call on the output
      // file.
      SingleRm<LinearSystemSolution<String>> rm = new SingleRm<>();
      out.println();
      out.print("Solving S * v = 0 ... ");
      out.flush();
      process.run(rm);
      Map<String, LinearComb<String>> results = rm.getResults().toMap();
      for (Map.Entry<String, LinearComb<String>> e : results.entrySet()) {
        outputFile.addData(e);
      }
      out.println("DONE");
      out.println();
    } catch (ExternalSoftwareException e) {
      out.println();
      out.println();
      // The two blank lines end the open 'Solving ...' progress line; the exception is then
      // rethrown as whatever interpret builds from it.
      throw LinearSolverManager.interpret(e);
    } finally {
      // Runs on success and failure alike, so the output file is closed and the process dropped;
      // getProcess and execute then throw until setInput is called again.
      reset(out);
    }
  }
}
