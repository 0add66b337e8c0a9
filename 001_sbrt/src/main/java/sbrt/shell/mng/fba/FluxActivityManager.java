/*
 * Reads flux vectors from a file and, for each result the activity process produces, writes its
 * active and inactive values as one 'active | inactive' line in a text file. setInput builds a
 * MixedFluxome, creates a FluxActivityProcess with the zero cutoff from the input, attaches the
 * flux vector file as its source and opens the count file. execute wraps the count file in the Rm
 * results manager, runs the process through runProcess and closes the count file afterwards. The
 * process, input file and count file are kept as fields from setInput to execute, so execute must
 * come after setInput.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.FluxActivityProcess;
import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.MapInputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.SerializedInputFile;
import sbrt.shell.io.SerializedMapInputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.FluxVectorFormat;
import sbrt.shell.text.fba.FluxVectorFormatV1;

public final class FluxActivityManager
 extends FbaManager {

  /////////////////////////////////////////
  //                                     //
  //             Static Class            //
  //                                     //
  /////////////////////////////////////////

  private static
  class Rm
   extends AbstractResultsManager<FluxActivityProcess.Results> {

    /**
     * Shared with the enclosing manager, which closes it in execute; Rm only appends lines to it.
     */
    private final OutputFile<String> fluxActivityFile;

    /**
     * The header is written as soon as an Rm is built, so it comes before every result line and
     * appears once per execute.
     */
    private Rm (OutputFile<String> fluxActivityFile) {
      this.fluxActivityFile = fluxActivityFile;
      fluxActivityFile.addData("Active | Inactive");
    }

    @Override
    public void addData (FluxActivityProcess.Results results) {
      // isClosed comes from AbstractResultsManager; results arriving after close raise an
      // exception instead of being appended.
      if (isClosed()) {
        throw new IllegalStateException("already closed");
      }
      // If active() gives 12 and inactive() gives 3, the line is '12 | 3', matching the 'Active |
      // Inactive' header.
      String line = results.active() + " | " + results.inactive();
      fluxActivityFile.addData(line);
    }
  }

  /////////////////////////////////////////
  //                                     //
  //           Static Fields             //
  //                                     //
  /////////////////////////////////////////

  public static final String ACTIVITY_COUNT_FILE_NAME = "Activity Count File Name";
  public static final String ACTIVITY_VECTOR_FILE_NAME = "Activity Vector File Name";
  public static final String FLUX_VECTOR_FILE_FORMAT = "Flux Vector File Format";
  public static final UnmodifiableSet<String> requiredKeywords;
  public static final UnmodifiableSet<String> optionalKeywords;

  /////////////////////////////////////////
  //                                     //
  //         Nonstatic Fields            //
  //                                     //
  /////////////////////////////////////////

  private FluxActivityProcess<MixedFluxome> process;
  private InputFile<Map<String, Double>> inputFile;
  private OutputFile<String> fluxActivityFile;

  /////////////////////////////////////////
  //                                     //
  //            Initializer              //
  //                                     //
  /////////////////////////////////////////

  static {
    // Five required keys in sorted TreeSet order; the format key decides how getFluxVectorFile
    // reads the flux vector file.
    Set<String> required = new TreeSet<>();
    required.add("Reaction File");
    required.add("Flux Vector File");
    required.add(FLUX_VECTOR_FILE_FORMAT);
    required.add("Zero Cutoff");
    required.add(ACTIVITY_COUNT_FILE_NAME);
    requiredKeywords = new UnmodifiableSet<>(required);
    Set<String> empty = Collections.emptySet();
    optionalKeywords = new UnmodifiableSet<>(empty);
  }

  /////////////////////////////////////////
  //                                     //
  //         Static Methods              //
  //                                     //
  /////////////////////////////////////////

  public static
  MapInputFile<String, Double>
  getFluxVectorFile (
  final ManagerInput<String, String> input,
  final PrintWriter out,
  final Fluxome fluxome) {
    String name = input.getRequiredValue("Flux Vector File");
    out.print("Opening '" + name + "' ... ");
    out.flush();
    // getFileFormat turns the format name into a FileFormat before the reader type is chosen from
    // it.
    String formatName = input.getRequiredValue(FLUX_VECTOR_FILE_FORMAT);
    FileFormat format = getFileFormat(formatName);
    MapInputFile<String, Double> inputFile = getFluxVectorFile(name, format, fluxome);
    out.println("DONE");
    return inputFile;
  }

  public static
  MapInputFile<String, Double>
  getFluxVectorFile (
  final String fileName,
  final FileFormat format,
  final Fluxome fluxome) {
    // Serialized formats are tested first, so a format both checks accept is read as serialized;
    // text formats parse lines with a FluxVectorFormatV1 bound to the fluxome, and any other
    // format ends in IllegalArgumentException.
    if (SerializedInputFile.isValidFormat(format)) {
      return new SerializedMapInputFile<>(fileName, format);
    } else if (TextOutputFile.isValidFormat(format)) {
      FluxVectorFormat lineFormat = new FluxVectorFormatV1(fluxome);
      return new ComiFile<>(fileName, format, lineFormat);
    } else {
      String message =
        "The file format '"
        + format
        + "' is not yet supported.";
      throw new IllegalArgumentException(message);
    }
  }

  private static
  OutputFile<String>
  getActivityCountFile (
  final ManagerInput<String, String> input,
  final PrintWriter out) {
    String fileName = input.getRequiredValue(ACTIVITY_COUNT_FILE_NAME);
    out.print("Opening '" + fileName + "' ... ");
    out.flush();
    // A plain text output of strings; the header and result lines written by Rm are all that go
    // into it.
    OutputFile<String> outputFile = TextOutputFile.getBasic(fileName);
    out.println("DONE");
    return outputFile;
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

  public FluxActivityProcess<MixedFluxome> getProcess () {
    checkState();
    return process;
  }

  @Override
  public void setInput (final ManagerInput<String, String> input, final PrintWriter out) {
    // Any count file from an earlier setInput is closed first, before check runs, so it is closed
    // even if check then throws.
    if (fluxActivityFile != null) {
      closeFile(fluxActivityFile, out);
    }
    check(input);
    MixedFluxome fluxome = getMixedFluxome(input, out);
    this.process = new FluxActivityProcess<>(fluxome);
    // The value from the 'Zero Cutoff' key is fixed on the process here, before any run.
    double cutoff = getZeroCutoff(input, out);
    process.setZeroCutoff(cutoff);
    printFluxomeInfo(fluxome, out);
    inputFile = getFluxVectorFile(input, out, fluxome);
    // The process pulls its flux vectors from this file when it runs in execute.
    process.setFluxVectorSource(inputFile);
    fluxActivityFile = getActivityCountFile(input, out);
  }

  private void checkState () {
    if (process == null) {
      String message = "No input was provided.";
      throw new IllegalStateException(message);
    }
  }

  @Override
  public void execute (final PrintWriter out) {
    checkState();
    // Rm writes to the manager's own count file; the finally block below, not Rm, closes it.
    Rm rm = new Rm(fluxActivityFile);
    try {
      runProcess(process, rm, out);
    } finally {
      // The count file is closed whether the run succeeds or fails; process stays set, so
      // getProcess still answers after execute.
      closeFile(fluxActivityFile, out);
    }
  }
}
