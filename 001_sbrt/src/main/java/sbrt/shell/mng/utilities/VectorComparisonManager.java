/*
 * Runs a VectorComparison over the vectors in one map input file and writes the result maps to a
 * column-headed output file. setInput must come first. It reads the zero cutoff, opens the input,
 * opens the output with the input's keys as column headers, and gives the process the tolerance
 * and the input as its vector source. execute gathers every result map in memory, writes them to
 * the output and then closes both files.
 */
package sbrt.shell.mng.utilities;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.ListResultsManager;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.proc.VectorComparison;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.ComoFile;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.NonEmptyStringFormat;

/**
 * Vector comparison process manager.
 */
public final class VectorComparisonManager
    extends AbstractProcessManager
    implements KernelProcessManager<String, String> {

  /**
   * Key-value map file key.
   */
  public static final String FILE = "File";

  /**
   * Required keywords.
   */
  public static final UnmodifiableSet<String> requiredKeywords;

  static {
    Set<String> k;
    k = new TreeSet<String>();
    k.add(FILE);
    k.add("Zero Cutoff");
    k.add("Output File Name");
    requiredKeywords = new UnmodifiableSet<String>(k);
  }

  /**
   * Optional keywords.
   */
  public static final UnmodifiableSet<String> optionalKeywords;

  static {
    // Collections.emptySet is already immutable; it is wrapped only to fit the field's type.
    Set<String> k = Collections.emptySet();
    optionalKeywords = new UnmodifiableSet<String>(k);
  }

  /**
   * Returns the string-real map format.
   */
  private static MapFormat<String, Double> getFormat() {
    NonEmptyStringFormat keyFormat = new NonEmptyStringFormat();
    DoubleFormat valueFormat = new DoubleFormatV1();
    return new EqualsMapFormatV1<String, Double>(keyFormat, valueFormat);
  }

  /**
   * Returns the vector input file.
   */
  private static ComiFile<String, Double> getInputFile(
      String fileName, PrintWriter out) {
    out.print(new StringBuilder(
        "Opening '").append(fileName).append("' ... ").toString());
    MapFormat<String, Double> mapFormat = getFormat();
    ComiFile<String, Double> file = new ComiFile<String, Double>(
        fileName, mapFormat);
    out.println("DONE");
    return file;
  }

  /**
   * Returns the vector comparison output file.
   */
  private static MapOutputFile<String, Double> getOutputFile(String fileName,
      Set<String> columnHeaders, PrintWriter out) {
    out.print(new StringBuilder(
        "Opening '").append(fileName).append("' ... ").toString());
    // The output uses the same key and value formats that getFormat builds for the input.
    MapFormat<String, Double> format = new EqualsMapFormatV1<String, Double>(
        new NonEmptyStringFormat(),
        new DoubleFormatV1());
    // The column headers passed in are the input file's keys, as set up in setInput.
    MapOutputFile<String, Double> file = new ComoFile<String, Double>(
        fileName, columnHeaders, format);
    out.println("DONE");
    return file;
  }

  /**
   * Input file.
   */
  private ComiFile<String, Double> file1;

  /**
   * Output file.
   */
  private MapOutputFile<String, Double> output;

  /**
   * Vector comparison process.
   */
  private VectorComparison<String> process;

  /**
   * Class constructor.
   */
  public VectorComparisonManager() {
    super();
  }

  @Override
  public UnmodifiableSet<String> getRequiredKeys() {
    return requiredKeywords;
  }

  @Override
  public UnmodifiableSet<String> getOptionalKeys() {
    return optionalKeywords;
  }

  @Override
  public void setInput(ManagerInput<String, String> input, PrintWriter out) {
    check(input);
    // The cutoff is read before any file is opened, so a failure here leaves no file open.
    double zeroCutoff = getZeroCutoff(input, out);
    out.println();
    //  Read the vector file.
    String fileName = input.getRequiredValue(FILE);
    file1 = getInputFile(fileName, out);
    //  Open the output file.
    String outputName = input.getRequiredValue("Output File Name");
    // The output has to be opened after the input, because its column headers come from the
    // input's keys.
    output = getOutputFile(outputName, file1.getKeys(), out);
    //  Instantiate the process.
    process = new VectorComparison<String>();
    process.setTolerance(zeroCutoff);
    // The process reads its vectors from file1 directly, so the file stays open until execute
    // closes it.
    process.setVectorSource(file1);
  }

  @Override
  public VectorComparison<String> getProcess() {
    // Returns null if setInput has not run; unlike execute, it does not call checkState.
    return process;
  }

  /**
   * Throws an exception if this manager has an illegal state, that is, no
   * input has been provided.
   */
  private void checkState() {
    // file1 is assigned only in setInput, so null means no input has been provided.
    if (file1 == null) {
      String s = "No input was provided.";
      throw new IllegalStateException(s);
    }
  }

  @Override
  public void execute(PrintWriter out) {
    checkState();
    // All result maps are held in memory until the run ends and only then written, so nothing
    // reaches the output if the process throws.
    ListResultsManager<Map<String, Double>> rm =
        new ListResultsManager<Map<String, Double>>();
    try {
      runProcess(process, rm, out);
      // The maps are written in the iteration order of the results manager.
      for (Map<String, Double> m : rm) {
        output.addData(m);
      }
    } finally {
      // The nested finally blocks close the input even if closing the output throws.
      try {
        closeFile(output, out);
      } finally {
        closeFile(file1, out);
      }
    }
  }

}
