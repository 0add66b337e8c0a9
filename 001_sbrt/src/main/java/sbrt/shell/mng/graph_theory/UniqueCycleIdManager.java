package sbrt.shell.mng.graph_theory;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ShellProcessManager;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.SimpleListFormat;

/**
 * This class identifies the unique cycles in a file of cycles.
 * 
 * 
 */
public final class UniqueCycleIdManager extends AbstractProcessManager
implements ShellProcessManager<String, String> {
   
   /* CONSTANTS */
   
   /**
    * This field contains the set of required keywords for a parameter file.
    */
   public static final UnmodifiableSet<String> requiredKeywords;
   /**
    * This field contains the set of optional keywords for a parameter file.
    */
   public static final UnmodifiableSet<String> optionalKeywords;
   
   static {
      // This must match the key read in getInputFile.
      final String inputFileString = "Input File";
      Set<String> required = new TreeSet<>() ;
      required.add(inputFileString);
      requiredKeywords = new UnmodifiableSet<>(required);
      Set<String> optional = new TreeSet<String>();
      optional.add("Output File Name");
      optional.add("Output File Format");
      optional.add("Input File Format");
      optionalKeywords = new UnmodifiableSet<>(optional);
   }
   
   /* PRIVATE STATIC */
   
   /**
    * The format for the list of nodes in a cycle, created on first use.
    */
   private static SimpleListFormat<String> cycleFormat;
   
   /**
    * The method returns a list format for  the list of nodes in a cycle.
    * 
    * @return the cycle format for the list of nodes
    */
   private static SimpleListFormat<String> getCycleFormat() {
      // The format is created once and shared by the input file and the error messages. It is
      // built the same way as the line format CycleIdManager writes.
      if (cycleFormat == null) {
         PipeListFormat<String> itemFormat = PipeListFormat.getBasic();
         cycleFormat = new SimpleListFormat<String>(itemFormat);
      }
      return cycleFormat;
   }
   
   /**
    * The method for initializing the input file and format.
    * 
    * @param input the input data from the parameter file
    * @param out the {@code PrintWriter} for the UI
    * @return the {@code inputFile}
    */
   private static TextInputFile<List<String>> getInputFile(
      ManagerInput<String, String> input, PrintWriter out
   ) {
      String fileName = input.getRequiredValue("Input File");
      out.print("Opening '"+fileName+"' ... ");
      out.flush();
      SimpleListFormat<String> lineFormat = getCycleFormat();
      // The input format name is optional and may be null.
      String formatName = input.getOptionalValue("Input File Format");
      FileFormat fileFormat = getTextFileFormat(formatName);
      TextInputFile<List<String>> file = new TextInputFile<List<String>>(
         fileName, fileFormat, lineFormat
      );
      out.println("DONE");
      return file;
   }
   
   /* PUBLIC */
   
   // from AbstractProcessManager //
   
   /**
    * This method gathers the required keywords for the parameter file.
    * 
    * @return {@code requiredKeywords}, the set of required keywords
    */
   public UnmodifiableSet<String> getRequiredKeys() {
      return requiredKeywords;
   }
   
   /**
    * This method gathers the optional keywords for the parameter file.
    * 
    * @return {@code optionalKeywords}, the set of optional keywords
    */
   public UnmodifiableSet<String> getOptionalKeys() {
      return optionalKeywords;
   }
   
   // from UniqueCycleIdManager //
   
   /**
    * The method closes the output file.
    * 
    * @param out a {@code PrintWriter} for the UI
    */
   private void closeFile(PrintWriter out) {
      if (outputFile != null)
         closeFile(outputFile, out);
   }
   
   /**
    * The method checks the state of this process manager.
    * 
    * @throws IllegalStateException if this manager's input has not been set.
    */
   private void checkState() {
      if (inputFile == null)
         throw new IllegalStateException("No manager input was provided.");
   }
   
   // from ShellProcessManager //

   /**
    * The method initializes the input and output of the cycle algorithm
    * utilizing other methods and CycleIdManager.
    * 
    * @param input the input data from the parameter file
    * @param out a {@code PrinterWriter} for the UI
    */
   public void setInput(ManagerInput<String, String> input, PrintWriter out) {
      check(input);
      closeFile(out);
      inputFile = getInputFile(input, out);
      outputFile = CycleIdManager.getOutputFile(input, out);
   }
   
   /**
    * The method houses the run method, runs it and sets up output statements
    * such as unique cycle total.
    * 
    * @param out a {@code PrinterWriter} for the UI
    */
   public void execute(PrintWriter out) {
      checkState();
      try {
         // A blank line separates this step from the file-opening messages printed by setInput.
         out.println();
         out.print("Identifying unique cycles ... ");
         out.flush();
         int uniqueCycles = run();
         out.println("DONE");
         out.println();
         out.println("Unique cycles = "+uniqueCycles);
      } catch (RuntimeException e) {
         out.println();
         throw e;
      } finally {
         // These run whether or not run succeeded. The output file is closed before the input
         // file.
         out.println();
         closeFile(out);
         closeFile(inputFile, out);
      }
   }

   /* PRIVATE */
   
   /**
    * The input file of cycles.
    */
   private TextInputFile<List<String>> inputFile;
   /**
    * The optional output file for the unique cycles.
    */
   private OutputFile<List<String>> outputFile;
   
   /**
    * The method identifies unique cycles and gives output statement.
    * 
    * @return the number of unique cycles
    */
   private int run() {
      int uniqueCycles = 0;
      // These are the indices of later cycles already known to repeat a kept cycle.
      Set<Integer> ignorableIndices = new TreeSet<Integer>();
      Iterator<List<String>> iterator = inputFile.iterator();
      // Every cycle read is counted, kept or skipped, so these indices line up with those from
      // findIgnorableIndices.
      int currentIndex = 0;
      while (iterator.hasNext()) {
         List<String> currentCycle = iterator.next();
         // The first occurrence of each cycle is kept and written, and later copies are skipped.
         // Each kept cycle rescans the rest of the file, so the work grows with the number of kept
         // cycles times the file length.
         if (!ignorableIndices.contains(currentIndex)) {
            // Each cycle is validated before writing, so a malformed list never reaches the
            // output.
            checkCycle(currentCycle);
            if (outputFile != null)
               outputFile.addData(currentCycle);
            Set<Integer> moreIgnorableIndices = findIgnorableIndices(
               currentCycle, currentIndex
            );
            ignorableIndices.addAll(moreIgnorableIndices);
            uniqueCycles++;
         }
         currentIndex++;
      }
      return uniqueCycles;
   }
   
   /**
    * The method identifies indices of cycles that are equal to each other so
    * as to ignore them.
    * 
    * @param currentCycle the current cycle in the output
    * @param currentIndex the current index of the cycle in the iterator
    * @return the cycles to ignore
    */
   private Set<Integer> findIgnorableIndices(
      List<String> currentCycle, int currentIndex) {
      // The iterator starts at currentIndex. Its first item is the current cycle, skipped so the
      // comparison begins with the cycle at currentIndex + 1.
      Iterator<List<String>> iterator = inputFile.iterator(currentIndex);
      if (iterator.hasNext())
         iterator.next();
      Set<Integer> indices = new TreeSet<Integer>();
      int index = currentIndex + 1;
      while (iterator.hasNext()) {
         List<String> cycle = iterator.next();
         // Every later cycle is validated here, so a malformed list after a kept cycle fails the
         // run even if it would have been skipped.
         checkCycle(cycle);
         if (sameCycles(currentCycle, cycle))
            indices.add(index);
         index++;
      }
      return indices;
   }
   
   /**
    * The method checks the input file for errors, ensuring that the input has
    * proper format with the same beginning and end node. 
    * 
    * @param cycle the cycle in the output
    */
   private void checkCycle(List<String> cycle) {
      // Lists include the closing repeat of the first node. [a,b,a] passes, [a] fails, and [a,a]
      // passes as a one-node loop.
      int n = cycle.size();
      if (n < 2) {
         String message =
            "A problem occurred while parsing the file '"+
            inputFile.getCanonicalName()+"'. The list '"+
            getCycleFormat().format(cycle)+"' does not contain enough nodes "+
            "to be a legitimate cycle.";
         throw new FormatException(message);
      }
      if (!cycle.get(0).equals(cycle.get(n-1))) {
         String message =
            "A problem occurred while parsing the file '"+
            inputFile.getCanonicalName()+"'. The list '"+
            getCycleFormat().format(cycle)+"' does not begin and end with the "+
            "same node.";
         throw new FormatException(message);
      }
   }
   
   /**
    * The method decides whether two cycles are equal up to rotation.
    * 
    * @param cycle1 the first cycle
    * @param cycle2 the second cycle
    * @return true if the two cycles are equal
    */
   private static boolean sameCycles(List<String> cycle1, List<String> cycle2) {
      // Only rotations count as equal. [a,b,c,a] and [a,c,b,a] are different cycles.
      int n = cycle1.size();
      if (n != cycle2.size())
         return false;
      // Two empty lists count as equal. Cycles passed from run have already been checked to hold
      // at least two entries.
      if (n == 0)
         return true;
      // The last entry repeats the first, so n-1 positions are compared and walked modulo n-1.
      n = n-1;
      String node = cycle1.get(0);
      // The start node of cycle1 sets where cycle2 is aligned. If it is absent, the cycles cannot
      // match.
      int index = cycle2.indexOf(node);
      if (index < 0)
         return false;
      for (int i=0; i<n; i++) {
         String node1 = cycle1.get(i);
         // For example, [a,b,c,a] against [b,c,a,b]: n is 3 and index starts at 2. The pairs a/a,
         // b/cycle2[3%3=0]=b and c/cycle2[4%3=1]=c all match.
         String node2 = cycle2.get(index % n);
         if (!node1.equals(node2))
            return false;
         index++;
      }
      return true;
   }
}
