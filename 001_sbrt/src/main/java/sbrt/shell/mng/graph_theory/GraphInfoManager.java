package sbrt.shell.mng.graph_theory;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.math.graph_theory.DirectedGraph;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.MapManagerInput;

/**
 * The {@code GraphInfoManager} class prints out data about a
 * {@code DirectedGraph}, namely the number of nodes and edges. 
 *
 */
public final class GraphInfoManager extends AbstractProcessManager {
   
   /* CONSTANTS */
   
   public static final String NODE_FILE_NAME = "Node File Name";
   
   /* PUBLIC STATIC */
   
   public static void printBasicInfo(DirectedGraph<?> graph, PrintWriter out) {
      // The blank lines set the counts apart from the progress messages around them.
      out.println();
      out.println("Number of nodes: "+graph.nodes());
      out.println("Number of edges: "+graph.edges());
      out.println();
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
   
   // from GraphInfoManager //
   
   /**
    * This method writes the optional files requested in the parameter file.
    */
   public void execute(PrintWriter out) {
      // Throws IllegalStateException until setInput has completed.
      checkState();
      writeOptionalFiles(out);
   }
   
   /* PRIVATE */
   
   private void checkState() {
      if (input == null) {
         String message = "No manager input was provided.";
         throw new IllegalStateException(message);
      }
   }
   
   /**
    * This method writes the optional output files.
    * 
    * @param out a <code>PrintWriter</code> for the UI
    */
   private void writeOptionalFiles(PrintWriter out) {
      writeNodeFile(out);
   }
   
   /**
    * This method writes a nodes file.
    * 
    * @param out a {@code PrintWriter} for the UI
    */
   private void writeNodeFile(PrintWriter out) {
      // The node file is optional. When its name is absent, nothing is printed or written.
      String fileName = input.getOptionalValue(NODE_FILE_NAME);
      if (fileName == null)
         return;
      out.print("Writing '"+fileName+"' ... ");
      out.flush();
      OutputFile<String> file = TextOutputFile.getBasic(fileName);
      // One node is written per entry, in the order graph.getNodes() returns them.
      try {
         for (String node : graph.getNodes())
            file.addData(node);
      } finally {
         file.close();
      }
      out.println("DONE");
   }
   
   /* NON-PUBLIC */

   @Override public void setInput(
      ManagerInput<String, String> input, PrintWriter out
   ) {
      // The keys are checked before the edge file is read.
      check(input);
      // The graph is read before input is stored. A failing read therefore leaves both fields as
      // they were, and checkState still sees the earlier state.
      graph = PathIdManager.getGraph(input, out);
      // The input is held as a new MapManagerInput built from input.toMap(). Later lookups of
      // optional keys go through this object.
      this.input = new MapManagerInput<String, String>(input.toMap());
      // The counts are printed during setInput rather than execute, so they appear even when no
      // node file is requested.
      printBasicInfo(graph, out);
   }

   private DirectedGraph<String> graph;
   private MapManagerInput<String, String> input;
   
   /**
    * This field contains the set of required keywords for a parameter file.
    */
   public static final UnmodifiableSet<String> requiredKeywords;
   /**
    * This field contains the set of optional keywords for a parameter file.
    */
   public static final UnmodifiableSet<String> optionalKeywords;
   
   static {
      Set<String> required = new TreeSet<String>() ;
      // This uses PathIdManager.EDGE_FILE because getGraph reads the edges through that key.
      required.add(PathIdManager.EDGE_FILE);
      requiredKeywords = new UnmodifiableSet<String>(required);
      Set<String> optional = new TreeSet<String>();
      optional.add(NODE_FILE_NAME);
      optionalKeywords = new UnmodifiableSet<String>(optional);
   }
}
