/*
 * Reads a run's settings from keyed input, loads a polytope described by pairs of parallel
 * hyperplanes and a starting point from files, and uses them to configure a CdHarProcess that
 * walks through the polytope. setInput parses each optional numeric setting, falling back to a
 * default when the key is absent. It then rejects any hyperplane pair that is too narrow, builds a
 * HashConvexPolytope, reads the start point for the polytope's variables, checks that the point
 * lies inside, and opens the output file. execute must follow setInput, or IllegalStateException
 * is thrown. It runs the process through a ResultsManager that writes each point to the output
 * file, and it closes and clears that file when it finishes.
 */
package sbrt.shell.mng.geom;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.ExceededLimitException;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.UnboundedVariableException;
import sbrt.kernel.math.geom.ConvexPolytope;
import sbrt.kernel.math.geom.HashConvexPolytope;
import sbrt.kernel.math.geom.ParallelHyperplanes;
import sbrt.kernel.math.geom.comp.CdHarComp;
import sbrt.kernel.math.geom.proc.CdHarProcess;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.ComoFile;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.io.RomiFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.math.IntervalFormat;
import sbrt.shell.text.math.IntervalFormatV1;
import sbrt.shell.text.math.LinearCombFormat;
import sbrt.shell.text.math.LinearCombFormatV1;

public final class CdHarManager extends AbstractProcessManager 
implements KernelProcessManager<String, String> {
   /**
    * Used when "Constraint Tolerance" is absent; the same value feeds both the start-point
    * containment check in setInput and the process itself.
    */
   public static final double DEFAULT_CONSTRAINT_TOLERANCE = 1.0E-9;
   /**
    * Used when "Minimum Chord Length" is absent; it is also the narrowest bound width that
    * checkPlanes accepts.
    */
   public static final double DEFAULT_MIN_CHORD_LENGTH = 1.0E-6;
   public static final String PLANES_FILE = "Parallel Hyperplanes File";
   public static final String CONSTRAINT_TOLERANCE = "Constraint Tolerance";
   public static final String INITIAL_POINT_FILE = "Initial Point File";
   public static final String MIN_CHORD_LENGTH = "Minimum Chord Length";
   public static final String POINTS_PER_POINT = "Points Per Point";
   public static final String MAX_OBSTRUCTED_MOVES = "Maximum Obstructed Moves";
   /**
    * Filled once by the static initializer below; the TreeSet source keeps the keywords in
    * alphabetical order.
    */
   public static final UnmodifiableSet<String> requiredKeywords;
   public static final UnmodifiableSet<String> optionalKeywords;
   /**
    * Stays null until setInput succeeds; checkState uses null to detect that no input has been
    * given.
    */
   private CdHarProcess<String> process;
   /**
    * May be null when no output file name is supplied; setInput replaces it, and execute closes it
    * and resets it to null.
    */
   private ComoFile<String, Double> output;

   /**
    * Wraps the kernel exception with a message that names the offending variable and keeps the
    * original as the cause.
    */
   public static ApplicationException interpret(UnboundedVariableException e) {
      String message = new StringBuilder("The value of '").append(e.getVariable()).append("' is unbounded.").toString();
      return new ApplicationException(message, e);
   }

   /**
    * Uses the platform line separator so that the numbered advice prints on separate lines on any
    * operating system.
    */
   public static ApplicationException interpret(ExceededLimitException e) {
      String message =
              new StringBuilder("The maximum number of obstructed moves has been reached. This can ").append("happen when the random walker gets stuck in a corner of the polytope. There ").append("are several ways to solve this problem: ").append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append("1) The maximum number of obstructed moves can be increased,").append(System.getProperty("line.separator")).append("2) A different initial point can be used,").append(System.getProperty("line.separator")).append("3) The seed for the pseudo-random number generator can ").append("be changed, or").append(System.getProperty("line.separator")).append("4) The minimum chord length can be reduced.").append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append("Also ensure that the polytope is truly full dimensional.").append(System.getProperty("line.separator")).toString();
      return new ApplicationException(message, e);
   }

   public static Map<String, Double> getInitialPoint(ManagerInput<String, String> input, PrintWriter out, Set<String> variables) {
      String fileName = input.getRequiredValue(INITIAL_POINT_FILE);
      return getInitialPoint(fileName, out, variables);
   }

   public static Map<String, Double> getInitialPoint(String fileName, PrintWriter out, Set<String> variables) {
      // Flushing first makes the "Reading" prompt appear before a slow read; "DONE" prints only if
      // the read returns without throwing.
      out.print(new StringBuilder("Reading '").append(fileName).append("' ... ").toString());
      out.flush();
      Map<String, Double> point = getInitialPoint(fileName, variables);
      out.println("DONE");
      return point;
   }

   public static Map<String, Double> getInitialPoint(String fileName, Set<String> variables) {
      // Each entry is a non-empty string name, an equals sign and a double value.
      NonEmptyStringFormat keyF = new NonEmptyStringFormat();
      DoubleFormat valueF = new DoubleFormatV1();
      MapFormat<String, Double> format = new EqualsMapFormatV1<String, Double>(keyF, valueF);
      return getInitialPoint(fileName, format, variables);
   }

   public static Map<String, Double> getInitialPoint(String fileName, MapFormat<String, Double> format, Set<String> variables) {
      // The file is given the polytope's variable set and is closed in finally, so it is released
      // even when getMap throws.
      RomiFile<String, Double> file = new RomiFile<String, Double>(fileName, variables, format);
      try {
         return file.getMap();
      } finally {
         file.close();
      }
   }

   public static int getPointsPerPoint(ManagerInput<String, String> input, PrintWriter out) {
      String value = input.getOptionalValue(POINTS_PER_POINT);
      // An absent key means one point per point.
      if (value == null) {
         return 1;
      } else {
         int points = parseInt(value);
         out.println(new StringBuilder("Parsed Points Per Point: ").append(points).toString());
         return points;
      }
   }

   public static int getMaxObstructedMoves(ManagerInput<String, String> input, PrintWriter out) {
      String value = input.getOptionalValue(MAX_OBSTRUCTED_MOVES);
      // An absent key yields 0, which is passed on to the process unchanged.
      if (value == null) {
         return 0;
      } else {
         int moves = parseInt(value);
         out.println(new StringBuilder("Parsed Maximum Obstructed Moves: ").append(moves).toString());
         return moves;
      }
   }

   public static double getMinChordLength(ManagerInput<String, String> input, PrintWriter out) {
      String value = input.getOptionalValue(MIN_CHORD_LENGTH);
      if (value == null) {
         return DEFAULT_MIN_CHORD_LENGTH;
      } else {
         DoubleFormat df = new DoubleFormatV1();
         double length = df.parsePrimitive(value);
         // NaN needs its own test because NaN < 0.0 is false. Zero is accepted, so "0" returns
         // 0.0, while "-0.5" or "Infinity" throws.
         if (length < 0.0 || Double.isInfinite(length) || Double.isNaN(length)) {
            String message =
                    new StringBuilder("The value '").append(value).append("' for '").append(MIN_CHORD_LENGTH).append("' in '").append(input.getName()).append("' is invalid.").toString();
            throw new ApplicationException(message);
         } else {
            out.println(new StringBuilder("Parsed Minimum Chord Length: ").append(df.format(length)).toString());
            return length;
         }
      }
   }

   public static double getConstraintTolerance(ManagerInput<String, String> input, PrintWriter out) {
      String value = input.getOptionalValue(CONSTRAINT_TOLERANCE);
      if (value == null) {
         // A parsed value is echoed and returned with no range check.
         return DEFAULT_CONSTRAINT_TOLERANCE;
      } else {
         DoubleFormat f = new DoubleFormatV1();
         double t = f.parsePrimitive(value);
         out.println(new StringBuilder("Parsed Constraint Tolerance: ").append(f.format(t)).toString());
         return t;
      }
   }

   public static Set<ParallelHyperplanes<String>> getPlanes(String fileName, PrintWriter out) {
      // Same prompt-flush-DONE pattern as the initial-point reader.
      out.print(new StringBuilder("Reading '").append(fileName).append("' ... ").toString());
      out.flush();
      Set<ParallelHyperplanes<String>> planes = getPlanes(fileName);
      out.println("DONE");
      return planes;
   }

   public static Set<ParallelHyperplanes<String>> getPlanes(String fileName) {
      LinearCombFormat<String> combFormat = LinearCombFormatV1.getBasic();
      IntervalFormat intFormat = new IntervalFormatV1();
      // Each entry maps a linear combination of variable names to an interval of allowed values.
      MapFormat<LinearComb<String>, Interval> mapFormat = new EqualsMapFormatV1<LinearComb<String>, Interval>(combFormat, intFormat);
      RomiFile<LinearComb<String>, Interval> file = new RomiFile<LinearComb<String>, Interval>(fileName, mapFormat);
      try {
         return makePlanes(file.getMap());
      } finally {
         file.close();
      }
   }

   // Rejects any hyperplane pair whose bounds are closer together than the minimum chord length.
   private static void checkPlanes(Set<ParallelHyperplanes<String>> planes, double minChordLength) {
      // These formatters are only used to build the error message if a pair fails.
      LinearCombFormat<String> combFormat = LinearCombFormatV1.getBasic();
      IntervalFormat intFormat = new IntervalFormatV1();
      Iterator<ParallelHyperplanes<String>> iterator = planes.iterator();

      ParallelHyperplanes<String> p;
      Interval b;
      // Loops while each pair's width is at least minChordLength and returns once the iterator is
      // exhausted, so an empty set passes. The first pair narrower than the limit breaks out to
      // the throw. With the default 1.0E-6, bounds [0, 1] pass but [2, 2.0000005] (width 5.0E-7)
      // fail.
      do {
         if (!iterator.hasNext()) {
            return;
         }

         p = iterator.next();
         b = p.getBounds();
      } while(!(b.getUpper() - b.getLower() < minChordLength));

      String message = new StringBuilder("The range of the bounds '").append(intFormat.format(b)).append("' for the hyperplane '").append(combFormat.format(p.getPlane())).append("' equals zero. The polytopes supplied to this process must be ").append("full dimensional.").toString();
      throw new ApplicationException(message);
   }

   private static Set<ParallelHyperplanes<String>> makePlanes(Map<LinearComb<String>, Interval> vector) {
      int size = vector.size() + 1;
      // A capacity of size + 1 with load factor 1.0 is always above the entry count, so the set
      // never rehashes while being filled. Insertion order follows the map's iteration order.
      Set<ParallelHyperplanes<String>> planes = new LinkedHashSet<ParallelHyperplanes<String>>(size, 1.0F);
      Iterator<Map.Entry<LinearComb<String>, Interval>> iterator = vector.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<LinearComb<String>, Interval> e = iterator.next();
         // Pairs that are equal as ParallelHyperplanes are stored only once by the set.
         ParallelHyperplanes<String> p = new ParallelHyperplanes<String>(e.getKey(), e.getValue());
         planes.add(p);
      }

      return planes;
   }

   public static Set<ParallelHyperplanes<String>> getPlanes(ManagerInput<String, String> input, PrintWriter out) {
      String fileName = input.getRequiredValue(PLANES_FILE);
      return getPlanes(fileName, out);
   }

   public static ComoFile<String, Double> getOutputFile(ManagerInput<String, String> input, PrintWriter out, Set<String> headers) {
      // Returns null rather than throwing when the key is absent; a null output is then held by
      // the manager.
      String fileName = input.getOptionalValue("Output File Name");
      return fileName == null ? null : getOutputFile(fileName, out, headers);
   }

   public static ComoFile<String, Double> getOutputFile(String fileName, PrintWriter out, Set<String> headers) {
      out.print(new StringBuilder("Opening '").append(fileName).append("' ... ").toString());
      out.flush();
      ComoFile<String, Double> file = getOutputFile(fileName, headers);
      out.println("DONE");
      return file;
   }

   /**
    * In setInput the headers are the polytope's variables, so the output columns match the
    * coordinates of each point.
    */
   public static ComoFile<String, Double> getOutputFile(String fileName, Set<String> headers) {
      NonEmptyStringFormat keyF = new NonEmptyStringFormat();
      DoubleFormat valueF = new DoubleFormatV1();
      MapFormat<String, Double> mapF = new EqualsMapFormatV1<String, Double>(keyF, valueF);
      return new ComoFile<String, Double>(fileName, headers, mapF);
   }

   public UnmodifiableSet<String> getRequiredKeys() {
      return requiredKeywords;
   }

   public UnmodifiableSet<String> getOptionalKeys() {
      return optionalKeywords;
   }

   public CdHarProcess<String> getProcess() {
      // Throws IllegalStateException if setInput has not yet succeeded.
      this.checkState();
      return this.process;
   }

   public void setInput(ManagerInput<String, String> input, PrintWriter out) {
      this.check(input);
      // All scalar settings are parsed before any file is read, so a malformed setting fails
      // before file I/O starts.
      int iterations = getIterations(input, out);
      int maxObstructedMoves = getMaxObstructedMoves(input, out);
      int pointsPerPoint = getPointsPerPoint(input, out);
      long seed = getSeed(input, out);
      double minChordLength = getMinChordLength(input, out);
      double tolerance = getConstraintTolerance(input, out);
      Set<ParallelHyperplanes<String>> p = getPlanes(input, out);
      // Run before the polytope is built, so a degenerate pair is reported in terms of the input
      // file.
      checkPlanes(p, minChordLength);
      ConvexPolytope<String> polytope = new HashConvexPolytope<String>(p);
      // The polytope's variables decide which names are read from the initial-point file and which
      // headers the output file gets.
      Set<String> variables = polytope.getVariables();
      Map<String, Double> startPoint = getInitialPoint(input, out, variables);
      // A point outside the polytope throws here, before any output file is opened and before the
      // previous process or output is replaced.
      if (!polytope.isWithin(startPoint, tolerance)) {
         String message = new StringBuilder("The point in the file '").append(input.getRequiredValue("Initial Point File")).append("' does not lie within the polytope defined in the file '").append(input.getRequiredValue("Parallel Hyperplanes File")).append("'.").toString();
         throw new ApplicationException(message);
      } else {
         // java.util.Random is deterministic for a given seed, so the same seed and inputs
         // reproduce the same walk.
         Random random = new Random(seed);
         ComoFile<String, Double> output = getOutputFile(input, out, variables);
         // An output file opened by an earlier setInput that was never executed is closed here
         // before being replaced.
         if (this.output != null) {
            closeFile(this.output, out);
         }
         this.output = output;
         // Builds a new process each time and applies every parsed setting before execute can run
         // it.
         this.process = new CdHarProcess<String>(polytope);
         this.process.setConstraintTolerance(tolerance);
         this.process.setIterations(iterations);
         this.process.setMaxObstructedMoves(maxObstructedMoves);
         this.process.setMinChordLength(minChordLength);
         this.process.setPoint(startPoint);
         this.process.setPointsPerPoint(pointsPerPoint);
         this.process.setRandom(random);
      }
   }

   private void checkState() {
      if (this.process == null) {
         String message = "No input was provided.";
         throw new IllegalStateException(message);
      }
   }

   public void execute(PrintWriter out) {
      this.checkState();
      // Wraps the current output, which may be null, together with the console writer.
      CdHarManager.ResultsManager resultsManager = new CdHarManager.ResultsManager(this.output, out);

      try {
         runProcess(this.process, resultsManager, out);
         // The wasted-move total is printed only when the run completes normally.
         resultsManager.printClosing();
      } catch (ExceededLimitException e) {
         // Both kernel exceptions are turned into ApplicationException with user-facing messages.
         throw interpret(e);
      } catch (UnboundedVariableException e) {
         throw interpret(e);
      } finally {
         // Closes the output even on failure, then clears the field so a later setInput will not
         // close the same file again.
         closeFile(this.output, out);
         this.output = null;
      }
   }

   static {
      // These literals match the keyword constants declared above; required and optional keys are
      // kept in separate sorted sets.
      Set<String> required = new TreeSet<String>();
      required.add("Parallel Hyperplanes File");
      required.add("Output File Name");
      required.add("Initial Point File");
      required.add("Iterations");
      requiredKeywords = new UnmodifiableSet<String>(required);
      Set<String> optional = new TreeSet<String>();
      optional.add("Constraint Tolerance");
      optional.add("Points Per Point");
      optional.add("Minimum Chord Length");
      optional.add("Seed");
      optional.add("Maximum Obstructed Moves");
      optionalKeywords = new UnmodifiableSet<String>(optional);
   }

   /**
    * Receives each result from the running process, writes its point as one row, and keeps a
    * running total of wasted moves.
    */
   private static class ResultsManager extends AbstractResultsManager<CdHarComp<String>.Results> {
      private final MapOutputFile<String, Double> file;
      private final PrintWriter out;
      /**
       * Sum of unchangedVariables across all results received so far.
       */
      private int wastedMoves;

      private ResultsManager(MapOutputFile<String, Double> file, PrintWriter out) {
         this.file = file;
         this.out = out;
         this.wastedMoves = 0;
      }

      public void addData(CdHarComp<String>.Results results) {
         // isClosed comes from AbstractResultsManager; data that arrives after closing is rejected
         // with IllegalStateException.
         if (this.isClosed()) {
            throw new IllegalStateException("Already closed");
         } else {
            this.wastedMoves += results.unchangedVariables();
            Map<String, Double> point = results.getPoint();
            // Each result's point becomes one row of the output file, keyed by variable name.
            this.file.addData(point);
         }
      }

      public void printClosing() {
         // Prints the total followed by a blank line to separate it from any later output.
         this.out.println(new StringBuilder("Total Wasted Moves = ").append(this.wastedMoves).toString());
         this.out.println();
      }
   }
}
