/*
 * Computes a flux cap for each reaction of a network from a list of cycles and writes the caps to
 * a text file. setInput builds an IrrevRxnFluxome, reads the cycles from the cycle file as linear
 * combinations of reaction names, and hands both to a FluxCapComputer wrapped in a FluxCapProcess,
 * then opens the output file. execute runs the process once, formats each reaction name and its
 * set of linear combinations, and writes them all as one map. The process and output file are kept
 * from setInput to execute, and execute closes the file on every path.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.comp.FluxCapComputer;
import sbrt.kernel.fba.proc.FluxCapProcess;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.AppInputFileLineFormat;
import sbrt.shell.text.AppInputFileLineFormatVersion1;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.fba.RxnNameExprFormat;
import sbrt.shell.text.fba.RxnNameVerifier;

public final class FluxCapManager
 extends FbaManager {

  /////////////////////////////////////////
  //                                     //
  //            Static Fields            //
  //                                     //
  /////////////////////////////////////////

  public static final String CYCLE_FILE = "Cycle File";

  public static final UnmodifiableSet<String> requiredKeywords;
  public static final UnmodifiableSet<String> optionalKeywords;

  /////////////////////////////////////////
  //                                     //
  //         Nonstatic Fields            //
  //                                     //
  /////////////////////////////////////////

  private FluxCapProcess process;
  /**
   * Maps a formatted reaction name to its formatted cap set; filled with a single addData call in
   * execute.
   */
  private MapOutputFile<String, String> outputFile;

  /////////////////////////////////////////
  //                                     //
  //              Initializer            //
  //                                     //
  /////////////////////////////////////////

  static {
    // Sorted by the TreeSet: Cycle File, Output File Name, Reaction File; there are no optional
    // keys.
    Set<String> required = new TreeSet<>();
    required.add("Reaction File");
    required.add(CYCLE_FILE);
    required.add("Output File Name");
    requiredKeywords = new UnmodifiableSet<>(required);

    Set<String> empty = Collections.emptySet();
    optionalKeywords = new UnmodifiableSet<>(empty);
  }

  /////////////////////////////////////////
  //                                     //
  //            Static Methods           //
  //                                     //
  /////////////////////////////////////////

  public static
  List<LinearComb<String>>
  getCycles (
  final ManagerInput<String, String> input,
  final PrintWriter out,
  final Fluxome fluxome) {
    String fileName = input.getRequiredValue(CYCLE_FILE);
    out.print("Reading '" + fileName + "' ... ");
    out.flush();
    MapFormat<String, Double> mapFormat;
    // Each cycle entry is read as reaction name keys, checked against the fluxome, mapped to
    // double values.
    RxnNameVerifier keyFormat = new RxnNameVerifier(fluxome);
    DoubleFormat valueFormat = new DoubleFormatV1();
    mapFormat =
     new EqualsMapFormatV1<>(
     keyFormat,
     valueFormat);
    ComiFile<String, Double> file = new ComiFile<>(fileName, mapFormat);
    SparseDoubleMatrix<?, String> matrix;
    try {
      // The cycle file is closed in the finally block even if building the matrix fails, so a bad
      // cycle file is not left open.
      matrix = ComiFile.getMatrix(file);
    } finally {
      file.close();
    }
    // toLinearCombs gives the list of cycles that setInput passes to FluxCapComputer.
    List<LinearComb<String>> cycles = matrix.toLinearCombs();
    out.println("DONE");
    return cycles;
  }

  private static
  MapOutputFile<String, String>
  getOutputFile (
  final ManagerInput<String, String> input,
  final PrintWriter out,
  final Fluxome fluxome) {
    String fileName = input.getRequiredValue("Output File Name");
    out.print("Opening '" + fileName + "' ... ");
    out.flush();
    // This line format is built without the fluxome, so it does not verify names; execute formats
    // them before they reach the file.
    AppInputFileLineFormat format = new AppInputFileLineFormatVersion1();
    MapOutputFile<String, String>
      file = new RomoFile<>(fileName, FileFormat.TEXT, format);
    out.println("DONE");
    return file;
  }

  /////////////////////////////////////////
  //                                     //
  //           Instance Methods          //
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

  public FluxCapProcess getProcess () {
    checkState();
    return process;
  }

  /**
   * Closes the output file only when a setInput has opened one, so the first setInput has nothing
   * to close.
   */
  private void closeFile (final PrintWriter out) {
    if (outputFile != null) {
      closeFile(outputFile, out);
    }
  }

  private void checkState () {
    if (process == null) {
      throw new IllegalStateException("No manager input was provided.");
    }
  }

  @Override
  public void setInput (final ManagerInput<String, String> input, final PrintWriter out) {
    check(input);
    // Runs after check, so a previous output file is closed before this input's files are opened.
    closeFile(out);
    IrrevRxnFluxome fluxome = getIrrevRxnFluxome(input, out);
    Collection<LinearComb<String>> cycles = getCycles(input, out, fluxome);
    FluxCapComputer computer = new FluxCapComputer(fluxome, cycles);
    this.process = new FluxCapProcess(computer);
    printFluxomeInfo(fluxome, out);
    this.outputFile = getOutputFile(input, out, fluxome);
  }

  @Override
  public void execute (final PrintWriter out) {
    checkState();
    try {
      // The process yields one map from reaction name to its cap, a set of linear combinations;
      // SingleRm keeps it for getResults.
      SingleRm<Map<String, Set<LinearComb<String>>>> rm = new SingleRm<>();
      runProcess(process, rm, out);
      Map<String, Set<LinearComb<String>>> fluxCaps = rm.getResults();
      // Taking the fluxome from the process means names and expressions are formatted against the
      // same network the caps were computed on.
      Fluxome fluxome = process.getFluxome();
      RxnNameVerifier rxnFormat = new RxnNameVerifier(fluxome);
      RxnNameExprFormat<LinearComb<String>, String>
        expFormat = getRxnNameExprFormat(fluxome);
      PipeSetFormat<LinearComb<String>>
        setFormat = new PipeSetFormat<>(expFormat);
      // A LinkedHashMap keeps the order of fluxCaps; capacity size + 1 at load factor 1.0 holds
      // every entry without a resize, so 20 reactions give capacity 21.
      Map<String, String> formattedCaps = new LinkedHashMap<>(fluxCaps.size() + 1, 1.0F);
      for (Map.Entry<String, Set<LinearComb<String>>> e : fluxCaps.entrySet()) {
        String rxnName = e.getKey();
        Set<LinearComb<String>> cap = e.getValue();
        // The reaction name and its cap set are both turned to text here, with PipeSetFormat
        // formatting each linear combination through expFormat.
        String formattedRxn = rxnFormat.format(rxnName);
        String formattedCap = setFormat.format(cap);
        formattedCaps.put(formattedRxn, formattedCap);
      }
      outputFile.addData(formattedCaps);
    } finally {
      // Closes the output file after success or failure; process remains set, so getProcess and
      // execute still pass checkState.
      closeFile(out);
    }
  }
}
