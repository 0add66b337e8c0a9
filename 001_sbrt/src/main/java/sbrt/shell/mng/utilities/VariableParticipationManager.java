/*
 * Lists, for each variable, the linear expressions it takes part in, reading the expressions from
 * a text file and writing the groups to another text file. setInput must come before getProcess or
 * execute. It reads the whole expression file into memory, hands the list to a
 * VariableParticipation process and opens the output file. execute then runs the process with a
 * results manager that writes each variable's group, and closes the output file whether or not the
 * run completes.
 */
package sbrt.shell.mng.utilities;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.proc.VariableParticipation;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.math.LinearCombFormat;
import sbrt.shell.text.math.LinearCombFormatV1;

public final class VariableParticipationManager
    extends AbstractProcessManager
    implements KernelProcessManager<String, String> {

  /**
   * Linear expression file key.
   */
  public static final String EXPRESSION_FILE = "Expression File";

  /**
   * Required keywords.
   */
  public static final UnmodifiableSet<String> requiredKeywords;

  static {
    Set<String> k;
    // A TreeSet keeps the required keywords sorted by name.
    k = new TreeSet<String>();
    k.add(EXPRESSION_FILE);
    k.add("Output File Name");
    requiredKeywords = new UnmodifiableSet<String>(k);
  }

  /**
   * Optional keywords.
   */
  public static final UnmodifiableSet<String> optionalKeywords;

  static {
    Set<String> k = Collections.emptySet();
    optionalKeywords = new UnmodifiableSet<String>(k);
  }

  /**
   * Participation results manager.
   */
  private static final class ParticipationResultsManager
      extends AbstractResultsManager<Map<String, List<LinearComb<String>>>> {

    /**
     * Appended to only; the enclosing manager closes it after the process has run.
     */
    private final OutputFile<String> outputFile;

    private ParticipationResultsManager(OutputFile<String> outputFile) {
      super();
      this.outputFile = outputFile;
    }

    /**
     * Each map entry becomes a block: a line with the variable and a colon, one line per
     * expression in list order, then an empty line. For example, variable x with two expressions
     * writes four lines: "x:", the two expressions, and "". An empty map writes nothing.
     */
    @Override
    public void addData(Map<String, List<LinearComb<String>>> participation) {
      // A fresh format is built on each call, of the same kind getExpressions reads the
      // expressions with.
      LinearCombFormat<String> expFormat =
          new LinearCombFormatV1<String>(new NonEmptyStringFormat());
      for (Map.Entry<String, List<LinearComb<String>>> e : participation.entrySet()) {
        String variable = e.getKey();
        List<LinearComb<String>> expressions = e.getValue();
        // String.valueOf turns a null key into the text null, where the StringBuilder constructor
        // would throw on it.
        outputFile.addData(new StringBuilder(String.valueOf(variable)).append(":").toString());
        for (LinearComb<String> j : expressions) {
          outputFile.addData(expFormat.format(j));
        }
        outputFile.addData("");
      }
    }

  }

  /**
   * Reads the linear expressions.
   */
  public static List<LinearComb<String>> getExpressions(
      ManagerInput<String, String> input, PrintWriter out) {
    String fileName = input.getRequiredValue(EXPRESSION_FILE);
    out.print(new StringBuilder("Reading '").append(fileName).append("' ... ").toString());
    // Flushing makes the progress text visible before a possibly long read.
    out.flush();
    LinearCombFormat<String> expFormat =
        new LinearCombFormatV1<String>(new NonEmptyStringFormat());
    InputFile<LinearComb<String>> file =
        new TextInputFile<LinearComb<String>>(fileName, expFormat);
    // The list keeps the expressions in the order they appear in the file.
    List<LinearComb<String>> expressions = new LinkedList<LinearComb<String>>();
    // The input file is closed even if parsing fails part way, so the exception propagates without
    // leaving it open.
    try {
      for (LinearComb<String> e : file) {
        expressions.add(e);
      }
    } finally {
      file.close();
    }
    // DONE is printed only when every expression has been read.
    out.println("DONE");
    return expressions;
  }

  /**
   * Opens the output file.
   */
  private static OutputFile<String> getOutputFile(
      ManagerInput<String, String> input, PrintWriter out) {
    String fileName = input.getRequiredValue("Output File Name");
    out.print(new StringBuilder("Opening '").append(fileName).append("' ... ").toString());
    out.flush();
    OutputFile<String> file = TextOutputFile.getBasic(fileName);
    out.println("DONE");
    return file;
  }

  /**
   * Variable participation process.
   */
  private VariableParticipation<LinearComb<String>, String> process;

  /**
   * Output file;
   */
  private OutputFile<String> outputFile;

  /**
   * Class constructor.
   */
  public VariableParticipationManager() {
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
  public VariableParticipation<LinearComb<String>, String> getProcess() {
    // Throws IllegalStateException, rather than returning null, when setInput has not run.
    checkState();
    return process;
  }

  /**
   * Closes the output file.
   */
  private void closeFile(PrintWriter out) {
    // The field is null before the first setInput, so there is nothing to close then.
    if (outputFile != null) {
      closeFile(outputFile, out);
    }
  }

  /**
   * Throws an exception if this manager has an illegal state, that is, no input
   * has been provided.
   */
  private void checkState() {
    if (process == null) {
      throw new IllegalStateException("No manager input was provided.");
    }
  }

  @Override
  public void setInput(ManagerInput<String, String> input, PrintWriter out) {
    check(input);
    // Any output file from an earlier call is closed before the new input is taken.
    closeFile(out);
    // The expressions are fully read, and their file closed, before the output file is opened.
    List<LinearComb<String>> expressions = getExpressions(input, out);
    process = new VariableParticipation<LinearComb<String>, String>();
    process.setExprs(expressions);
    outputFile = getOutputFile(input, out);
  }

  @Override
  public void execute(PrintWriter out) {
    // Fails before anything is written if setInput has not run.
    checkState();
    try {
      ParticipationResultsManager rm = new ParticipationResultsManager(outputFile);
      process.run(rm);
    } finally {
      // Runs even if the process throws, so the output file is not left open when the exception
      // propagates.
      closeFile(out);
    }
  }

}
