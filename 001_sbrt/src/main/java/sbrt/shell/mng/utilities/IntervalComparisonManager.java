package sbrt.shell.mng.utilities;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.IntervalComparer;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.proc.IntervalComparison;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.MapInputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.ListFormat;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.SimpleListFormat;
import sbrt.shell.text.math.IntervalFormat;
import sbrt.shell.text.math.IntervalFormatV1;

/**
 * Interval vector comparison process manager.
 */
public final class IntervalComparisonManager
    extends AbstractProcessManager
    implements KernelProcessManager<String, String> {

  /**
   * Input file 1 key.
   */
  public static final String FILE_1 = "File 1";

  /**
   * Input file 2 key.
   */
  public static final String FILE_2 = "File 2";

  /**
   * Required keywords.
   */
  public static final UnmodifiableSet<String> requiredKeywords;

  static {
    Set<String> k;
    k = new TreeSet<String>();
    k.add(FILE_1);
    k.add(FILE_2);
    k.add("Zero Cutoff");
    k.add("Output File Name");
    requiredKeywords = new UnmodifiableSet<String>(k);
  }

  /**
   * Optional keywords.
   */
  public static final UnmodifiableSet<String> optionalKeywords;

  static {
    // This manager accepts no optional keywords.
    Set<String> k = Collections.emptySet();
    optionalKeywords = new UnmodifiableSet<String>(k);
  }

  /**
   * Difference results manager.
   */
  private static class DiffResultsManager
      extends AbstractResultsManager<Set<IntervalComparer.Diff<String>>> {

    /**
     * Output file.
     */
    private OutputFile<List<String>> outputFile;

    /**
     * Vector counter.
     */
    private int vectorCount;

    /**
     * Interval format.
     */
    private IntervalFormat format;

    /**
     * Reusable list.
     */
    private List<String> list;

    /**
     * Class constructor.
     */
    protected DiffResultsManager(OutputFile<List<String>> outputFile) {
      super();
      this.outputFile = outputFile;
      vectorCount = 0;
      format = new IntervalFormatV1();
      list = new ArrayList<String>();
    }

    @Override
    public void addData(Set<IntervalComparer.Diff<String>> results) {
      // Counted before the empty check, so labels follow the vector's position in the input even
      // when earlier vectors had no differences. The third vector is labelled "Vector_3" whether
      // or not the first two produced rows.
      vectorCount++;
      if (results.isEmpty()) {
        return;
      }
      // Each difference becomes one row: the vector label, the variable, then the interval from
      // file 1 and the interval from file 2, in that order.
      for (IntervalComparer.Diff<String> d : results) {
        // The same list object is cleared and refilled for every row. Anything that keeps the
        // reference after addData returns sees the later contents.
        list.clear();
        list.add(new StringBuilder("Vector_").append(vectorCount).toString());
        list.add(d.getVariable());
        list.add(format.format(d.getInterval1()));
        list.add(format.format(d.getInterval2()));
        outputFile.addData(list);
      }
    }

  }

  /**
   * Returns the interval format.
   */
  private static IntervalFormat getIntervalFormat() {
    return new IntervalFormatV1();
  }

  /**
   * Returns key-interval format.
   */
  private static MapFormat<String, Interval> getFormat() {
    NonEmptyStringFormat keyFormat = new NonEmptyStringFormat();
    IntervalFormat valueFormat = getIntervalFormat();
    return new EqualsMapFormatV1<String, Interval>(keyFormat, valueFormat);
  }

  /**
   * Returns the interval vector input file.
   */
  private static MapInputFile<String, Interval> getInputFile(
      String fileName, PrintWriter out) {
    out.print(new StringBuilder(
        "Opening '").append(fileName).append("' ... ").toString());
    MapFormat<String, Interval> mapFormat = getFormat();
    MapInputFile<String, Interval> file = new ComiFile<String, Interval>(
        fileName, mapFormat);
    out.println("DONE");
    return file;
  }

  /**
   * Returns the difference output file.
   */
  private static OutputFile<List<String>> getOutputFile(
      String fileName, PrintWriter out) {
    out.print(new StringBuilder(
        "Opening '").append(fileName).append("' ... ").toString());
    ListFormat<String> listFormat = PipeListFormat.getBasic();
    SimpleListFormat<String> format = new SimpleListFormat<String>(listFormat);
    OutputFile<List<String>> file = new TextOutputFile<List<String>>(
        fileName, format);
    out.println("DONE");
    return file;
  }

  /**
   * Input file 1.
   */
  private MapInputFile<String, Interval> file1;

  /**
   * Input file 2.
   */
  private MapInputFile<String, Interval> file2;

  /**
   * Output file.
   */
  private OutputFile<List<String>> outputFile;

  /**
   * Interval comparison process.
   */
  private IntervalComparison<String> process;

  /**
   * Class constructor.
   */
  public IntervalComparisonManager() {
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
    String fileName1 = input.getRequiredValue(FILE_1);
    String fileName2 = input.getRequiredValue(FILE_2);
    String outputFileName = input.getRequiredValue("Output File Name");
    // The cutoff is read before any file is opened, so a failure here leaves no file open.
    double zeroCutoff = getZeroCutoff(input, out);
    out.println();
    // Files left open by an earlier call are closed first.
    closeOpenFiles(out);
    //  Open the files.
    file1 = getInputFile(fileName1, out);
    file2 = getInputFile(fileName2, out);
    outputFile = getOutputFile(outputFileName, out);
    //  Instantiate the process.
    process = new IntervalComparison<String>();
    process.setTolerance(zeroCutoff);
    // The argument order decides which file is the first interval source and which is the second.
    process.setIntervalSources(file1, file2);
  }

  /**
   * Closes the files that are still open, output first, then the inputs in
   * reverse order of opening.
   */
  private void closeOpenFiles(PrintWriter out) {
    if (outputFile != null) {
      closeFile(outputFile, out);
      outputFile = null;
    }
    if (file2 != null) {
      closeFile(file2, out);
      file2 = null;
    }
    if (file1 != null) {
      closeFile(file1, out);
      file1 = null;
    }
  }

  @Override
  public IntervalComparison<String> getProcess() {
    // Returns null until setInput has run, because there is no state check here.
    return process;
  }

  /**
   * Throws an exception if the manager has an illegal state, that is, no
   * input has been provided.
   */
  private void checkState() {
    // file1 is null until setInput opens the files, and again once they are closed.
    if (file1 == null) {
      String s = "No input was provided.";
      throw new IllegalStateException(s);
    }
  }

  @Override
  public void execute(PrintWriter out) {
    checkState();
    DiffResultsManager rm = new DiffResultsManager(outputFile);
    try {
      runProcess(process, rm, out);
    } finally {
      // Files are closed after the process ends, whether or not it completes: the output first,
      // then the inputs in reverse order of opening.
      closeOpenFiles(out);
    }
  }

}
