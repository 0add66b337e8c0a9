/*
 * Sets up and runs a FluxPlasticityProcess over a mixed fluxome, then writes its results. setInput
 * reads the reaction model, the zero cutoff and a flux interval file, then opens a text output
 * file and up to three optional reaction-name files. execute passes each result to the nested Rm,
 * which writes one summary row per result and the matching reaction-name sets. The process and the
 * open files are held in fields between the two calls, so setInput must run before execute or
 * getProcess. Both of those throw IllegalStateException if it has not, and execute closes every
 * opened file in a finally block.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.FluxPlasticityProcess;
import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.MapInputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.ConstraintsFileLineFormat;
import sbrt.shell.text.fba.ConstraintsFileLineFormatV1;
import sbrt.shell.text.fba.RxnNameSetFormat;
import sbrt.shell.text.fba.RxnNameSetFormatV1;

/*
 * Flux Plasticity Manager
 */
public final class FluxPlasticityManager extends FbaManager
{

   // The keywords for the inputs used by this manager.
   public static final String FLUX_INTERVAL_FILE =
      "Flux Interval File";
   
   /**
    * Optional keyword; its value names the file that gets the always-active reaction set of each
    * result, and when it is absent no such file is opened.
    */
   public static final String ALWAYS_ACTIVE_FILE_NAME =
      "Always-Active Reaction File Name";
  
   /**
    * Optional keyword for the file that gets the potentially-active set; Rm writes it through
    * condActiveRxnFile.
    */
   public static final String POT_ACTIVE_FILE_NAME =
      "Potentially-Active Reaction File Name";

   /**
    * Optional keyword for the file that gets the never-active set of each result.
    */
   public static final String NEVER_ACTIVE_FILE_NAME =
      "Never-Active Reaction File Name";

   /**
    * Required Keywords for the Flux Plasticity Manager
    */
   public static final UnmodifiableSet<String> requiredKeywords =
         new UnmodifiableSet<String>(
            new TreeSet<String>(Arrays.asList(
               "Reaction File",
               FLUX_INTERVAL_FILE,
               "Zero Cutoff",
               "Output File Name" )));

   /**
    * Optional Keywords for the Flux Plasticity Manager
    */
   public static final UnmodifiableSet<String> optionalKeywords =
         new UnmodifiableSet<String>(
            new TreeSet<String>(Arrays.asList( 
                  ALWAYS_ACTIVE_FILE_NAME, POT_ACTIVE_FILE_NAME, NEVER_ACTIVE_FILE_NAME)));

   
   /*
    * Results manager that writes the plasticity results to the output files.
    */
   private static class Rm
    extends AbstractResultsManager<FluxPlasticityProcess.Results>
   {
      /**
       * Gets the header row written by the constructor, then one pipe-separated summary row per
       * result.
       */
      private final OutputFile<String> outputFile;

      /**
       * Null when the matching keyword is absent; addData then skips this set.
       */
      private final OutputFile<Set<String>> alwaysActiveRxnFile;
      private final OutputFile<Set<String>> condActiveRxnFile;

      private final OutputFile<Set<String>> neverActiveRxnFile;
      /**
       * The header is written at construction, so it is the first row of the output file even when
       * the process yields no results.
       */
      private Rm(OutputFile<String> outputFile, 
            OutputFile<Set<String>> alwaysActiveRxnFile,
            OutputFile<Set<String>> condActiveRxnFile,
            OutputFile<Set<String>> neverActiveRxnFile, Fluxome fluxome)
      {
         this.outputFile = outputFile;
         this.alwaysActiveRxnFile = alwaysActiveRxnFile;
         this.condActiveRxnFile = condActiveRxnFile;
         this.neverActiveRxnFile = neverActiveRxnFile;
         
         // Column order must match the order in which addData joins the values, or rows will not
         // line up with their labels.
         String header = "Plastic | Rigid | Always_Active | Potentially_Active | Never_Active";
         outputFile.addData(header);
         
      }

      public void addData(FluxPlasticityProcess.Results results)
      {
         // isClosed comes from AbstractResultsManager; data arriving after close is rejected
         // rather than written to a closed file.
         if (this.isClosed()) 
            throw new IllegalStateException("already closed");
         // Values are joined by string concatenation; for example 3, 7, 2, 4 and 1 give the row "3
         // | 7 | 2 | 4 | 1".
         String s = 
          results.plastic() + " | "
         + results.rigid() + " | "
         + results.alwaysActive() + " | "
         + results.potentiallyActive() + " | "
         + results.neverActive();

         outputFile.addData(s);
         // Each optional file is tested separately because any mix of the three keywords may be
         // given.
         if (alwaysActiveRxnFile != null)
         {
        	
            Set<String> rxns = results.getAlwaysActive();  
            alwaysActiveRxnFile.addData(rxns);
         }
         
         if (condActiveRxnFile != null)
         {
        	
             Set<String> rxns = results.getPotActive();  
             condActiveRxnFile.addData(rxns);
          }
         
         if (neverActiveRxnFile != null)
         {
           Set<String> rxns = results.getNeverActive();  
           neverActiveRxnFile.addData(rxns);
          }
         
      }   
   }
   
   
   /**
    * Takes the file name from the required interval keyword, then delegates to the overload below,
    * printing "Opening ... DONE" around it; the flush shows the first half before the file is
    * opened.
    */
   public static MapInputFile<String, Interval> getFluxIntervalFile(
         ManagerInput<String, String> input, PrintWriter out,
         Fluxome fluxome)
   {
      String fileName = input.getRequiredValue(FLUX_INTERVAL_FILE);
      out.print("Opening '" + fileName + "' ... ");
      out.flush();
      MapInputFile<String, Interval> file =
         getFluxIntervalFile(fileName, fluxome);
      out.println("DONE");
      return file;
   }

   /**
    * Builds a text-format ComiFile whose lines are parsed by ConstraintsFileLineFormatV1 against
    * this fluxome, passing an empty key set.
    */
   public static MapInputFile<String, Interval> getFluxIntervalFile(
         String fileName, Fluxome fluxome)
   {
      ConstraintsFileLineFormat<String> format =
         new ConstraintsFileLineFormatV1(fluxome);
      // Typed empty set so the generic parameter of ComiFile matches.
      Set<String> empty = Collections.emptySet();
      MapInputFile<String, Interval> inputFile =
         new ComiFile<String, Interval>(fileName, FileFormat.TEXT, empty,
            format);

      return inputFile;
   }
 
   
   /**
    * Creates a plain text output file for this manager whose name is given
    * by the specified configuration.
    * 
    *           
    * @return the output file
    */
   private static OutputFile<String> getOutputFile(
      ManagerInput<String, String> input, PrintWriter out)
   {
      // The name comes from a required keyword, and the file is a plain text file of the summary
      // strings.
      String fileName = input.getRequiredValue("Output File Name");
      out.print("Opening '" + fileName + "' ... ");
      out.flush();
      OutputFile<String> outputFile = TextOutputFile.getBasic(fileName);
      out.println("DONE");
      return outputFile;
   }
   
   /**
    * Formats each reaction-name set with RxnNameSetFormatV1 for the given fluxome; unlike the
    * overload below, it prints no progress.
    */
   static private OutputFile<Set<String>> getRxnNameOutputFile(String fileName, 
		   Fluxome fluxome) {
	   RxnNameSetFormat format = new RxnNameSetFormatV1(fluxome);
	   OutputFile<Set<String>> output = 
		new TextOutputFile<Set<String>> (fileName, format);
	   return output;
   }
  
   
   /**
    * Progress-printing wrapper shared by the three optional-file getters.
    */
   private static OutputFile<Set<String>> getRxnNameOutputFile(String fileName,
	         PrintWriter out, Fluxome fluxome)
	   {
	      out.print("Opening '" + fileName + "' ... ");
	      out.flush();
	      OutputFile<Set<String>> output = getRxnNameOutputFile(fileName, fluxome);
	      out.println("DONE");
	      return output;
	   }
	   
   
   /**
    * Returns null when the keyword is absent; Rm and execute both treat null as "do not write or
    * close".
    */
   private static OutputFile<Set<String>> getAlwaysActiveRxnFile(
	         ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
	   {
	      String fileName = input.getOptionalValue(ALWAYS_ACTIVE_FILE_NAME);
	      
	      if (fileName == null) 
	    	  return null;
	      return getRxnNameOutputFile(fileName, out, fluxome);

	   }
   
   
   /**
    * Same pattern as the always-active getter, keyed on the potentially-active keyword.
    */
   private static OutputFile<Set<String>> getCondActiveRxnFile(
	         ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
	   {
	      String fileName = input.getOptionalValue(POT_ACTIVE_FILE_NAME);
	      
	      if (fileName == null) 
	    	  return null;
	      return getRxnNameOutputFile(fileName, out, fluxome);
	   }
   
   
   /**
    * Same pattern, keyed on the never-active keyword.
    */
   private static OutputFile<Set<String>> getNeverActiveRxnFile(
	         ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
	   {
	      String fileName = input.getOptionalValue(NEVER_ACTIVE_FILE_NAME);
	      
	      if (fileName == null) 
	    	  return null;
	      return getRxnNameOutputFile(fileName, out, fluxome);
	   }
   
    /**
     * State shared by setInput and execute; process stays null until setInput has built it, which
     * checkState tests.
     */
    private FluxPlasticityProcess<MixedFluxome> process;
    private MapInputFile<String, Interval> inputFile;
    private OutputFile<String> outputFile;    
    private OutputFile<Set<String>> alwaysActiveRxnFile;
    private OutputFile<Set<String>> condActiveRxnFile;
    private OutputFile<Set<String>> neverActiveRxnFile;
  
   public UnmodifiableSet<String> getRequiredKeys()
   {
      return requiredKeywords;
   }

   public UnmodifiableSet<String> getOptionalKeys()
   {
      return optionalKeywords;
   }

   /**
    * Fails with IllegalStateException if setInput has not run yet.
    */
   public FluxPlasticityProcess<MixedFluxome> getProcess()
   {
      checkState();
      return process;
   }

   /**
    * Files from an earlier call are closed before the new input is read. The process must
    * be created before the zero cutoff and interval source are set on it.
    */
   public void setInput(ManagerInput<String, String> input, PrintWriter out)
   {
      if (outputFile != null) closeFile(outputFile, out);
      if (inputFile != null) closeFile(inputFile, out);
      if (alwaysActiveRxnFile != null) closeFile(alwaysActiveRxnFile, out);
      if (condActiveRxnFile != null) closeFile(condActiveRxnFile, out);
      if (neverActiveRxnFile != null) closeFile(neverActiveRxnFile, out);
      // Validation runs after the old files are closed, so earlier files are released even when
      // the new input is rejected.
      check(input);
      MixedFluxome fluxome = getMixedFluxome(input, out);
      process = new FluxPlasticityProcess<MixedFluxome>(fluxome);
      double cutoff = getZeroCutoff(input, out);
      process.setZeroCutoff(cutoff);
      // Printed after the process is configured, before any file is opened.
      printFluxomeInfo(fluxome, out);
      inputFile = getFluxIntervalFile(input, out, fluxome);
      // The process gets the interval file itself as its source, so the file must stay open until
      // execute finishes.
      process.setFluxIntervalSource(inputFile);
      outputFile = getOutputFile(input, out);
      // Each of these may be null, depending on which optional keywords the input holds.
      alwaysActiveRxnFile = getAlwaysActiveRxnFile(input, out, fluxome);
      condActiveRxnFile = getCondActiveRxnFile(input, out, fluxome);
      neverActiveRxnFile = getNeverActiveRxnFile(input, out, fluxome);      
   }

   private void checkState()
   {
      if (process == null)
      {
         String s = "No input was provided.";
         throw new IllegalStateException(s);
      }
   }

   public void execute(PrintWriter out)
   {
      checkState();
      // A fresh Rm per execute writes the header once for that run.
      Rm rm = new Rm(outputFile, alwaysActiveRxnFile, condActiveRxnFile, neverActiveRxnFile, process.getFluxome());
      try
      {
         // runProcess comes from FbaManager and drives the process, with Rm as its results sink.
         runProcess(process, rm, out);
      }
      finally // close streams no matter what
      {
         // These two are closed without a null check because setInput assigns them from required
         // keywords.
         closeFile(outputFile, out);
         closeFile(inputFile, out);
       
         // Optional files are closed only if they were opened.
         if (alwaysActiveRxnFile != null)
        	 closeFile(alwaysActiveRxnFile, out);
         
         if (condActiveRxnFile != null)
        	 closeFile(condActiveRxnFile, out);     
         
         if (neverActiveRxnFile != null)
        	 closeFile(neverActiveRxnFile, out);
         
      }
   }
   
}
