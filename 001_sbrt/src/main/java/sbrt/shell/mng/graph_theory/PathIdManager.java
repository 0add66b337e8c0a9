package sbrt.shell.mng.graph_theory;

import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.math.graph_theory.Path;
import sbrt.kernel.math.graph_theory.proc.PathIdProcess;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.math.DirEdgeFormat;
import sbrt.shell.text.math.DirEdgeFormatV1;

/**
 * This class provides an interface for the PathId process.
 *
 */
public final class PathIdManager extends AbstractProcessManager
implements KernelProcessManager<String, String> {

   /* VARIABLES */
   
   public static final String EDGE_FILE = "Edge File";
   
   /* SUPPLEMENATL CLASSES */
   
   private final class Rm extends AbstractResultsManager<Path<String>> {
      /**
       * The same file the manager holds in outputFile. It is null when no output file was named,
       * and then paths are only counted.
       */
      private final OutputFile<List<String>> output;
      private int paths;
      
      /* CONSTRUCTORS */
      
      private Rm(OutputFile<List<String>> output) {
         this.output = output;
         paths = 0;
      }
      
      /* METHODS */
      
      @Override public void addData(Path<String> path) {
         // Every path reported by the process is counted, whether or not it is written.
         paths++;
         if (output != null)
            output.addData(path.toList());
      }
      
      /**
       * This is called only after runProcess returns normally. On failure the total is skipped,
       * and execute's finally block still closes the file.
       */
      public void close(PrintWriter out) {
         out.println("Total paths = "+paths);
         // A blank line is printed only when an output file exists, ahead of the manager closing
         // it.
         if (outputFile != null)
            out.println();
         super.close();
      }
   }
   
   /* PUBLIC STATIC */

   public static DirectedGraph<String> getGraph(
      ManagerInput<String, String> input, PrintWriter out
   ) {
      // The edge file is the only required key. The progress line stays open until the read
      // finishes, and "DONE" ends it.
      String fileName = input.getRequiredValue(EDGE_FILE);
      out.print("Reading '"+fileName+"' ... ");
      // The flush makes the message appear before a possibly long read.
      out.flush();
      DirectedGraph<String> graph = getGraph(fileName);
      out.println("DONE");
      return graph;
   }
   
   public static Set<DirectedGraph.Edge<String>> getEdges(String fileName) {
      // This is the default edge line format for graphs whose nodes are strings.
      DirEdgeFormat<String> format = DirEdgeFormatV1.getBasic();
      return getEdges(fileName, format);
   }
   
   /**
    * Reads the edges in the given file, keeping their order.
    * 
    * @throws FormatException if an edge appears more than once
    */
   public static <N> Set<DirectedGraph.Edge<N>> getEdges(
      String fileName, DirEdgeFormat<N> format
   ) {
      InputFile<DirectedGraph.Edge<N>> file =
         new TextInputFile<DirectedGraph.Edge<N>>(fileName, format);
      // LinkedHashSet keeps the edges in file order, and its add returns false on a repeat. For
      // example, lines a→b, b→c, a→b fail at the third line.
      Set<DirectedGraph.Edge<N>> edges = new LinkedHashSet<DirectedGraph.Edge<N>>();
      try {
      for (DirectedGraph.Edge<N> edge : file) {
         // Reading stops at the first repeated edge, and the edges read before it are discarded.
         // An empty file gives an empty set.
         if (!edges.add(edge)) {
            String message =
               "The edge '"+format.format(edge)+"' appears more than once in " +
               "the file '"+fileName+"'.";
            throw new FormatException(message);
         }
      }
      } finally {
         file.close();
      }
      return edges;
   }
   
   public static DirectedGraph<String> getGraph(String fileName) {
      Set<DirectedGraph.Edge<String>> edges = getEdges(fileName);
      // The graph is built from exactly the edges read, in file order.
      return new DirectedGraph<String>(edges);
   }
   
   public static <N> DirectedGraph<N> getGraph(
      String fileName, DirEdgeFormat<N> format
   ) {
      Set<DirectedGraph.Edge<N>> edges = getEdges(fileName, format);
      return new DirectedGraph<N>(edges);
   }
   
   /* METHODS */
   
   // from AbstractProcessManager //
   
   /**
    * This method returns the set of required keywords for the parameter file.
    * 
    * @return the required keywords for the parameter file
    */
   public UnmodifiableSet<String> getRequiredKeys() {
      return requiredKeywords;
   }
   
   /**
    * This method returns the set of optional keywords for the parameter file.
    * 
    * @return the optional keywords for the parameter file
    */
   public UnmodifiableSet<String> getOptionalKeys() {
      return optionalKeywords;
   }
   
   // from PathIdManager //
   
   /**
    * This method returns the PathId process set up by this manager.
    * 
    * @return the process
    */
   public PathIdProcess<String> getProcess() {
      // Throws IllegalStateException until setInput has completed.
      checkState();
      return process;
   }
   
   /**
    * This method closes the optional output file.
    * 
    * @param out a PrintWriter for the UI
    */
   private void closeFile(PrintWriter out) {
      if (outputFile != null)
         closeFile(outputFile, out);
   }
   
   /**
    * This method checks the state of this process manager.
    * 
    * @throws IllegalStateException if this manager's input has not been set.
    */
   private void checkState() {
      if (process == null)
         throw new IllegalStateException("No manager input was provided.");
   }
   
   // from KernelProcessManager //

   /**
    * This method pulls the edge and (optional) output file information
    * from the parameter file.
    * 
    * @param input the input data from the parameter file
    * @param out a PrintWriter
    * 
    */
   public void setInput(ManagerInput<String, String> input, PrintWriter out) {
      check(input);
      // Closes any file left from an earlier setInput before a new one is opened.
      closeFile(out);
      // The process is replaced only after the graph has been read, so a failing read keeps any
      // earlier process.
      DirectedGraph<String> graph = getGraph(input,out);
      process = new PathIdProcess<String>();
      process.setGraph(graph);
      // This reuses CycleIdManager.getOutputFile, so path files share the cycle file line format
      // and keywords. optionalKeywords below must list the same two names.
      outputFile = CycleIdManager.getOutputFile(input, out);
   }
   
   /**
    * This method runs the PathIdProcess and terminates the process run
    * 
    * @param out a PrintWriter for the UI
    */
   public void execute(PrintWriter out) {
      checkState();
      // The finally block closes the output file even when the run throws.
      try {
         Rm rm = new Rm(outputFile);
         runProcess(process, rm, out);
         rm.close(out);
      } finally {
         closeFile(out);
      }
   }

   /* PRIVATE */
   
   private PathIdProcess<String> process;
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
      // TreeSet keeps the keywords in alphabetical order. "Edge File" is the key getGraph reads.
      Set<String> required = new TreeSet<String>() ;
      required.add(EDGE_FILE);
      requiredKeywords = new UnmodifiableSet<String>(required);
      Set<String> optional = new TreeSet<String>();
      optional.add("Output File Name");
      optional.add("Output File Format");
      optionalKeywords = new UnmodifiableSet<String>(optional);
   }
}
