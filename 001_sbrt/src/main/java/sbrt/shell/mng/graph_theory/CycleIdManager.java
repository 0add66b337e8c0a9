package sbrt.shell.mng.graph_theory;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.math.graph_theory.Path;
import sbrt.kernel.math.graph_theory.proc.CycleIdProcess;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.SimpleListFormat;

/**
 * The {@code CycleIdManager} class provides an interface for the roles required
 * of a {@code ProcessManager}.  This is a specific implementation for an
 * identifier that operates over strings.
 *
 */
public final class CycleIdManager extends AbstractProcessManager
implements KernelProcessManager<String, String> {

   /* CONSTANTS */

   public static final String EDGE_FILE = "Edge File";   
      
   /* SUPPLEMENTAL CLASSES */
   
   private final class Rm extends AbstractResultsManager<Path<String>> {
      /**
       * The same file the manager holds in outputFile. It is null when no output file name was
       * given, and then cycles are only counted.
       */
      private final OutputFile<List<String>> output;
      private int cycles;
      
      /* CONSTRUCTORS */
      
      private Rm(OutputFile<List<String>> output) {
         this.output = output;
         cycles = 0;
      }
      
      /* METHODS */
      
      @Override public void addData(Path<String> cycle) {
         // Every cycle reported by the process is counted, whether or not it is written.
         cycles++;
         if (output != null)
            output.addData(cycle.toList());
      }
      
      /**
       * This is called only after runProcess returns normally. A failing run prints no total, and
       * the manager's finally block still closes the output file.
       */
      public void close(PrintWriter out) {
         out.println("Total cycles = "+cycles);
         // A blank line is printed only when an output file exists, ahead of the manager closing
         // it.
         if (outputFile != null)
            out.println();
         super.close();
      }
   }
   
   /* PUBLICS STATIC */

   /**
    * Opens the optional output file, reporting progress to the UI.
    * 
    * @param input the input data from the parameter file
    * @param out a {@code PrintWriter} for the UI
    * @return the output file, or {@code null} if no output file name was given
    */
   public static TextOutputFile<List<String>> getOutputFile(
      ManagerInput<String, String> input, PrintWriter out
   ) {
      // The name is checked here as well, so no progress message is printed when there is no
      // output file.
      String fileName = input.getOptionalValue("Output File Name");
      if (fileName == null)
         return null;
      out.print("Opening '"+fileName+"' ... ");
      out.flush();
      // The name was found above, so this does not return null here.
      TextOutputFile<List<String>> file = getOutputFile(input);
      out.println("DONE");
      return file;
   }
   
   /**
    * Creates the optional output file, writing each list of nodes on a line.
    * 
    * @param input the input data from the parameter file
    * @return the output file, or {@code null} if no output file name was given
    */
   public static TextOutputFile<List<String>> getOutputFile(
      ManagerInput<String, String> input
   ) {
      String fileName = input.getOptionalValue("Output File Name");
      if (fileName == null)
         return null;
      // The format name is optional and may be null. It is passed on unchecked to
      // getTextFileFormat.
      String formatName = input.getOptionalValue("Output File Format");
      FileFormat fileFormat = getTextFileFormat(formatName);
      // Each cycle is written as one line: SimpleListFormat wraps PipeListFormat for each node.
      // UniqueCycleIdManager reads with the same line format, so files written here can be its
      // input.
      PipeListFormat<String> format = PipeListFormat.getBasic();
      SimpleListFormat<String> lineFormat = new SimpleListFormat<String>(format);
      TextOutputFile<List<String>> file = new TextOutputFile<List<String>>(
         fileName, fileFormat, lineFormat
      );
      return file;
   }
   
   /* METHODS */
   
   // from AbstractProcessManager //
   
   /**
    * This method returns the set of required keywords for the parameter file.
    * 
    * @return the required keywords for the parameter file
    */
   public UnmodifiableSet<String> getRequiredKeys() {
      return requiredKeywords ;
   }
   
   /**
    * This method returns the set of optional keywords for the parameter file.
    * 
    * @return the optional keywords for the parameter file
    */
   public UnmodifiableSet<String> getOptionalKeys() {
      return optionalKeywords ;
   }
   
   // from CycleIdManager //
   
   /**
    * This method returns the process set up by this manager.
    * 
    * @return the process
    */
   public CycleIdProcess<String> getProcess() {
      // Throws IllegalStateException until setInput has completed.
      checkState();
      return process;
   }
   
   /**
    * This method closes the output file.
    * 
    * @param out a {@code PrintWriter} for the UI
    */
   private void closeFile(PrintWriter out) {
      if (outputFile != null)
         closeFile(outputFile, out);
   }
   
   /**
    * This method checks the state of this manager.
    * 
    * @throws IllegalStateException if this manager has not been setInput.
    */
   private void checkState() {
      if (process == null)
         throw new IllegalStateException("No manager input was provided.");
   }
   
   // from KernelProcessManager //

   /**
    * This method provides an algorithm for creating the CycleId process.
    * 
    * @param input the input data from the parameter file
    * @param out the <code>PrintWriter</code> for messages
    */
   public void setInput(ManagerInput<String, String> input, PrintWriter out) {
      // The input is checked before anything is closed or read, so a rejected input leaves the
      // earlier file and process in place.
      check(input);
      // Closes any file left from an earlier setInput, so calling setInput again does not leave
      // that file open.
      closeFile(out);
      // This reads the "Edge File" key. CycleIdManager.EDGE_FILE and PathIdManager.EDGE_FILE hold
      // the same string.
      DirectedGraph<String> graph = PathIdManager.getGraph(input,out);
      // The process is replaced only after the graph has been read, so a failing read keeps any
      // earlier process.
      process = new CycleIdProcess<String>();
      process.setGraph(graph);
      // This may be null, in which case execute counts cycles without writing them.
      outputFile = getOutputFile(input, out);
   }
   
   /**
    * This method executes the processes and terminates the process run.
    * 
    * @param out a PrintWriter for the UI
    */
   public void execute(PrintWriter out) {
      checkState();
      // The finally block closes the output file even when the run throws, so a partly written
      // file is not left open.
      try {
         Rm rm = new Rm(outputFile);
         runProcess(process, rm, out);
         rm.close(out);
      } finally {
         closeFile(out);
      }
   }
   
   /* PRIVATE */
   
   private CycleIdProcess<String> process;
   private OutputFile<List<String>> outputFile;

   /**
    * This field contains the set of required keywords for a parameter file.
    */
   public static final UnmodifiableSet<String> requiredKeywords;
   /**
    * This field contains the set of optional keywords for a parameter file.
    */
   public static final UnmodifiableSet<String> optionalKeywords;
   
   static {
      // TreeSet keeps the keywords in alphabetical order. The optional names must match the
      // strings read in getOutputFile.
      Set<String> required = new TreeSet<String>() ;
      required.add(EDGE_FILE);
      requiredKeywords = new UnmodifiableSet<String>(required);
      Set<String> optional = new TreeSet<String>();
      optional.add("Output File Name");
      optional.add("Output File Format");
      optionalKeywords = new UnmodifiableSet<String>(optional);
   }
}
