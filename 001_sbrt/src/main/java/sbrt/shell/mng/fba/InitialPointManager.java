/*
 * Sets up and runs an InitialPointGenerator that searches for a minimum P over a mixed fluxome.
 * The fluxome's constraints are replaced by bounded intervals read from a flux interval file.
 * setInput parses P max and the zero cutoff, builds an FbaOptimizer with a solver from
 * ProgramSolverFactory, wraps it in an InitialPointComputer and a generator, and opens the
 * optional flux-vector and P-vector output files. execute runs the generator with Rm, which prints
 * the P results and writes the vectors. Solver failures become ApplicationException messages, and
 * the output files are closed in a finally block. getProcess and execute need setInput to have run
 * first.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.comp.FbaOptException;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.comp.InitialPointComputer;
import sbrt.kernel.fba.proc.FbaProcess;
import sbrt.kernel.fba.proc.InitialPointGenerator;
import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.optimization.ProgramSolver;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.ProgramSolverFactory;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.io.RomiFile;
import sbrt.shell.io.fba.FluxIntervalInputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.fba.RxnNameExprFormatV1;
import sbrt.shell.text.math.BoundedIntervalFormatV1;
import sbrt.shell.text.math.IntervalFormat;

public final class InitialPointManager extends FbaManager
{
   /**
    * The keywords for the inputs used by this manager.
    */
   public static final String P_MAX = "P Max";
   /**
    * Used as the P intercept whenever the P Max keyword is absent.
    */
   public static final double DEFAULT_P = 1e15;

   /**
    * Optional; if present, Rm writes the P vector of the result to this file.
    */
   public static final String P_VECTOR_FILE_NAME = "P Vector File Name";
   /**
    * Required; its intervals replace the fluxome's constraints before optimization.
    */
   public static final String FLUX_INTERVAL_FILE =
      "Flux Interval File";

   /**
    * Required Keywords for the Initial Point Generator Manager
    */
   public static final UnmodifiableSet<String> requiredKeywords =
      new UnmodifiableSet<String>(
         new TreeSet<String>(Arrays.asList("Reaction File",
            FLUX_INTERVAL_FILE,
            "Program Solver")));

   /**
    * Optional Keywords for the Initial Point Generator Manager
    */
   public static final UnmodifiableSet<String> optionalKeywords =
      new UnmodifiableSet<String>(
         new TreeSet<String>(Arrays.asList("Flux Vector File Name",
            P_MAX,
            P_VECTOR_FILE_NAME,
            "Safety Level",
            "Constraint Tolerance",
            "Program Solver Parameter File",
            "Zero Cutoff")));

   /*
    * Results manager that reports the minimum P and writes the flux and
    * P vectors to their files.
    */
   private static class Rm extends AbstractResultsManager<InitialPointComputer<
    MixedFluxome>.Results>
   {
      /**
       * The same writer the manager uses, so the progress text and the results share one stream.
       */
      private final PrintWriter out;
      /**
       * Either vector file may be null when its keyword is absent.
       */
      private final MapOutputFile<String, Double> fluxVectorFile;
      private final MapOutputFile<String, Double> pVectorFile;
      /**
       * The constructor prints "Computing Minimum P ... " with no newline, and addData finishes
       * that line with "DONE", so the message stays open while the generator runs.
       */
      private Rm(PrintWriter out, MapOutputFile<String, Double> fluxVectorFile,
         MapOutputFile<String, Double> pVectorFile)
      {
         out.println();
         out.print("Computing Minimum P ... ");
         out.flush();
         this.out = out;
         this.fluxVectorFile = fluxVectorFile;
         this.pVectorFile = pVectorFile;
      }

      public void addData(
         InitialPointComputer<MixedFluxome>.Results results)
      {
         // Rm is a static nested class, so this is the checkState inherited from
         // AbstractResultsManager, not the manager's private one.
         checkState();
         double pMin = results.getPMin();
         double pAvg = results.getPAvg();
         DoubleFormat f = new DoubleFormatV1();
         out.println("DONE");
         out.println();
         out.println(
            "P variables = " + results.pVariables());
         out.println("Minimum P = " + f.format(pMin));
       
         out.println("Average P = " + f.format(pAvg));
       
         out.println();
         
         // Vectors are written only to the files that were opened.
         if (fluxVectorFile != null) fluxVectorFile.addData(results.getFluxVector());
         if (pVectorFile != null)
         {
            Map<String, Double> vector = results.getPVector();
            pVectorFile.addData(vector);
         }
      }

   }

   /**
    * Returns DEFAULT_P when P Max is absent and rejects values below 10, infinite values and NaN.
    * For example, "1e6" is echoed and returned, while "5" throws. The explicit NaN test is needed
    * because NaN < 10 is false, and the infinity test catches positive infinity, since p < 10
    * already catches negative infinity.
    */
   public static double getPIntercept(ManagerInput<String, String> input,
      PrintWriter out)
   {
      String value = input.getOptionalValue(P_MAX);
      if (value == null) return DEFAULT_P;

      DoubleFormat format = new DoubleFormatV1();
      double p = format.parsePrimitive(value);
      if (p < 10 || Double.isInfinite(p) || Double.isNaN(p))
      {
         String s = "The value '" + p + "' for '" + P_MAX + "' in '"
            + input.getName() + "' is invalid.";
         throw new ApplicationException(s);
      }
      out.println("Parsed " + P_MAX + ": " + format.format(p));
      return p;
   }

   /**
    * Uses getRequiredValue on an optional keyword; setOutputFiles calls this only after
    * hasValueFor succeeds. The column headers come from getRxnNameHeaders.
    */
   public static MapOutputFile<String, Double> getFluxVectorFile(
      ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
   {
      String fileName = input.getRequiredValue("Flux Vector File Name");
      out.print("Opening '" + fileName + "' ... ");
      out.flush();
      Set<String> rxnNames = getRxnNameHeaders(input, fluxome);
      MapOutputFile<String, Double> file =
         getSingleFluxVectorOutputFile(fileName, FileFormat.TEXT, rxnNames,
            fluxome);
      out.println("DONE");
      return file;
   }

   /**
    * Same as the flux-vector file but passes null instead of reaction-name headers.
    */
   public static MapOutputFile<String, Double> getPVectorFile(
      ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
   {
      String fileName = input.getRequiredValue(P_VECTOR_FILE_NAME);
      out.print("Opening '" + fileName + "' ... ");
      out.flush();
      MapOutputFile<String, Double> file =
         getSingleFluxVectorOutputFile(fileName, FileFormat.TEXT, null, fluxome);
      out.println("DONE");
      return file;
   }

   /**
    * One tolerance value feeds both the constraint replacement in the fluxome and the optimizer,
    * so intervals and the solver check agree. The safety level and tolerance are parsed before the
    * fluxome and the solver are built.
    */
   public static FbaOptimizer<MixedFluxome> getMixedComp(
      ManagerInput<String, String> input, PrintWriter out)
   {
      int safetyLevel = FbaOptManager.getSafetyLevel(input, out);
      double tolerance = getConstraintTolerance(input, out);
      MixedFluxome fluxome = getMixedFluxome(input, out, tolerance);

      ProgramSolver<Object, Object> ps = ProgramSolverFactory.make(input, out);
      FbaOptimizer<MixedFluxome> c =
         new FbaOptimizer<MixedFluxome>(fluxome, ps);
      c.setSafetyLevel(safetyLevel);
      c.setTolerance(tolerance);
      return c;
   }

   /**
    * Extends FbaManager.getMixedFluxome, calling it explicitly for the base model, then swaps in
    * the intervals read from the file at the given tolerance.
    */
   public static MixedFluxome getMixedFluxome(
      ManagerInput<String, String> input, PrintWriter out, double tolerance)
   {
      MixedFluxome fluxome = FbaManager.getMixedFluxome(input, out);
      FluxConstraints intervals = getIntervals(input, out, fluxome, tolerance);
      return fluxome.replaceConstraints(intervals, tolerance);
   }

   /**
    * Wraps the file-name overload below with "Reading ... DONE" progress output.
    */
   public static FluxConstraints getIntervals(
      ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome,
      double tolerance)
   {
      String fileName = input.getRequiredValue(FLUX_INTERVAL_FILE);
      out.print("Reading '" + fileName + "' ... ");
      out.flush();
      FluxConstraints constraints = getIntervals(fileName, fluxome, tolerance);
      out.println("DONE");
      return constraints;
   }

   /**
    * Reads the whole file into a map keyed by reaction-name expressions, with one required key
    * built from each reaction name. The file is closed in finally even if getMap throws, and the
    * map is then turned into FluxConstraints at the given tolerance.
    */
   public static FluxConstraints getIntervals(String fileName, Fluxome fluxome,
      double tolerance)
   {
      RxnNameExprFormatV1 keyParser = new RxnNameExprFormatV1(fluxome);
      IntervalFormat valueParser = new BoundedIntervalFormatV1();
      MapFormat<LinearComb<String>, Interval> mapParser =
         new EqualsMapFormatV1<LinearComb<String>, Interval>(keyParser,
            valueParser);
      Set<String> rxnNames = fluxome.getRxnNames();
      Set<LinearComb<String>> required =
         FluxIntervalInputFile.convertVariables(rxnNames);

      RomiFile<LinearComb<String>, Interval> file =
         new RomiFile<LinearComb<String>, Interval>(fileName, FileFormat.TEXT,
            required, mapParser);
      Map<LinearComb<String>, Interval> vector;
      try
      {
         vector = file.getMap();
      }
      finally
      {
         file.close();
      }
      return FluxIntervalInputFile.convertConstraints(vector, fluxome, tolerance);
   }

   /**
    * Builds an ApplicationException naming the solver status, keeping e as the cause. UNBOUNDED
    * and INFEASIBLE get a hint about likely causes, any other status except UNKNOWN points to the
    * solver's documentation, and UNKNOWN gets no extra sentence.
    */
   public static ApplicationException interpret(FbaOptException e,
      FbaProcess<?, ?> process)
   {
      ProgramSolverStatus status = e.getStatus();
      StringBuilder s = new StringBuilder(1000);
      s.append(
         "The program solver was unable to " + "find a minimum P. The "
            + "status was reported to be '" + status + "'.");

      if (status == ProgramSolverStatus.UNBOUNDED)
         s.append(
            " This can "
               + "be caused by inappropriately constrained exchange "
               + "reactions or by the presence of cycles.");
      else if (status == ProgramSolverStatus.INFEASIBLE) s.append(
         " This can be " + "caused by conflicting flux constraints or by "
            + "inappropriate parameter settings for the program "
            + "solver.");
      else if (status != ProgramSolverStatus.UNKNOWN) s.append(
         " The "
            + "documentation of the linear program solver should contain "
            + "information regarding this type of status.");
      return new ApplicationException(s.toString(), e);
   }

   /**
    * Null until setInput succeeds, which checkState uses to reject early calls.
    */
   private InitialPointGenerator<MixedFluxome> generator;
   private MapOutputFile<String, Double> fluxVectorFile;
   private MapOutputFile<String, Double> pVectorFile;

   public UnmodifiableSet<String> getRequiredKeys()
   {
      return requiredKeywords;
   }

   public UnmodifiableSet<String> getOptionalKeys()
   {
      return optionalKeywords;
   }

   public InitialPointGenerator<MixedFluxome> getProcess()
   {
      checkState();
      return generator;
   }

   /**
    * Nulling the fields matters because setOutputFiles assigns only the files whose keywords are
    * present; otherwise a closed file from an earlier input could be reused.
    */
   private void closeFiles(PrintWriter out)
   {
      if (fluxVectorFile != null) closeFile(fluxVectorFile, out);
      if (pVectorFile != null) closeFile(pVectorFile, out);
      fluxVectorFile = null;
      pVectorFile = null;
   }

   private void setOutputFiles(ManagerInput<String, String> input,
      PrintWriter out, Fluxome fluxome)
   {
      if (input.hasValueFor("Flux Vector File Name")) fluxVectorFile =
         getFluxVectorFile(input, out, fluxome);
      if (input.hasValueFor(P_VECTOR_FILE_NAME)) pVectorFile =
         getPVectorFile(input, out, fluxome);
   }

   private void checkState()
   {
      if (generator == null)
         throw new IllegalStateException("No manager input was provided.");
   }

   /**
    * check runs before closeFiles, so rejected input leaves files from the previous setInput open.
    * The P parameters are parsed before the optimizer so their messages come first.
    */
   public void setInput(ManagerInput<String, String> input, PrintWriter out)
   {
      check(input);
      closeFiles(out);
      double intercept = getPIntercept(input, out);
      double zeroCutoff = getZeroCutoff(input, out);
      // Blank line separates the parsed parameters from the optimizer setup output.
      out.println();
      FbaOptimizer<MixedFluxome> opt = getMixedComp(input, out);
      
      InitialPointComputer<MixedFluxome> pointComputer = 
    	new InitialPointComputer<MixedFluxome>(opt);
      
      // The computer must have its intercept and cutoff set before the generator wraps it.
      pointComputer.setPIntercept(intercept);
      pointComputer.setZeroCutoff(zeroCutoff);
      generator = 
    	new InitialPointGenerator<MixedFluxome>(pointComputer);
      
      // Taken from the optimizer so the headers and printed info reflect the interval-replaced
      // constraints.
      Fluxome fluxome = opt.getFluxome();
      printFluxomeInfo(fluxome, out);
      setOutputFiles(input, out, fluxome);
   }

   public void execute(PrintWriter out)
   {
      checkState();
      try
      {
         // Rm's constructor prints the open "Computing Minimum P ... " message, so it is built
         // inside try and covered by the catch blocks.
         Rm rm = new Rm(out, fluxVectorFile, pVectorFile);
         generator.run(rm);
      }
      catch (FbaOptException e)
      {
         // The blank lines end the unfinished progress line before the error propagates; solver
         // failures get the status-specific message from interpret.
         out.println();
         out.println();
         throw interpret(e, generator);
      }
      catch (RuntimeException e)
      {
         // Any other runtime failure is translated by FbaOptManager.interpret.
         out.println();
         out.println();
         throw FbaOptManager.interpret(e, generator);
      }
      finally
      {
         // Vector files are closed and nulled after every run, so a second execute without a new
         // setInput writes no vector files.
         closeFiles(out);
      }
   }
}
