/*
 * Static helpers that open flux interval files for manager subclasses. A constraint variation file
 * is parsed line by line with ConstraintsFileLineFormatV2 and given an empty key set. An interval
 * file is parsed with EqualsMapFormatV1, using reaction-name expressions as keys and bounded
 * intervals as values, with keys built from every reaction name passed as required. Each
 * input-based method reads its file name from a required keyword and prints "Opening ... DONE"
 * around the open.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.fba.FluxIntervalInputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.fba.ConstraintsFileLineFormat;
import sbrt.shell.text.fba.ConstraintsFileLineFormatV2;
import sbrt.shell.text.fba.RxnNameExprFormatV1;
import sbrt.shell.text.math.BoundedIntervalFormatV1;
import sbrt.shell.text.math.IntervalFormat;

/**
 * Base class for managers that read flux interval files
 */
public abstract class IntervalVariationManager extends FbaManager
{
   /**
    * Keyword read by getCvInputFile.
    */
   public static final String CV_FILE = "Constraint Variation File";
   /**
    * Keyword read by getSvInputFile.
    */
   public static final String FLUX_INTERVAL_FILE = "Flux Interval File";

   /**
    * Progress-printing wrapper around the file-name overload below.
    */
   public static FluxIntervalInputFile getCvInputFile(
      ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome,
      double tolerance)
   {
      String fileName = input.getRequiredValue(CV_FILE);
      out.print("Opening '" + fileName + "' ... ");
      out.flush();
      FluxIntervalInputFile file = getCvInputFile(fileName, fluxome, tolerance);
      out.println("DONE");
      return file;
   }

   /**
    * Passes an empty required-key set, unlike the interval file, and applies the tolerance through
    * FluxIntervalInputFile.
    */
   public static FluxIntervalInputFile getCvInputFile(String fileName,
      Fluxome fluxome, double tolerance)
   {
      ConstraintsFileLineFormat<LinearComb<String>> format =
         new ConstraintsFileLineFormatV2(fluxome);
      Set<LinearComb<String>> empty = Collections.emptySet();
      FluxIntervalInputFile inputFile =
         new FluxIntervalInputFile(fileName, FileFormat.TEXT, empty, format,
            fluxome, tolerance);
      return inputFile;
   }

   /**
    * Reads the flux interval keyword, not the constraint variation one, and opens the file with
    * the default map format.
    */
   public static FluxIntervalInputFile getSvInputFile(
      ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome,
      double tolerance)
   {
      String fileName = input.getRequiredValue(FLUX_INTERVAL_FILE);
      out.print("Opening '" + fileName + "' ... ");
      out.flush();
      FluxIntervalInputFile file =
         getIntervalInputFile(fileName, fluxome, tolerance);
      out.println("DONE");
      return file;
   }

   /**
    * Lets a caller supply its own map format, while still requiring the keys built from all
    * reaction names of the fluxome.
    */
   public static FluxIntervalInputFile getIntervalInputFile(String fileName,
      Fluxome fluxome, MapFormat<LinearComb<String>, Interval> mapFormat,
      double tolerance)
   {
      Set<String> rxnNames = fluxome.getRxnNames();
      Set<LinearComb<String>> required =
         FluxIntervalInputFile.convertVariables(rxnNames);

      FluxIntervalInputFile inputFile =
         new FluxIntervalInputFile(fileName, FileFormat.TEXT, required,
            mapFormat, fluxome, tolerance);

      return inputFile;
   }

   /**
    * The default format pairs RxnNameExprFormatV1 keys with BoundedIntervalFormatV1 values, which
    * is the same pairing InitialPointManager.getIntervals uses.
    */
   public static FluxIntervalInputFile getIntervalInputFile(String fileName,
      Fluxome fluxome, double tolerance)
   {
      RxnNameExprFormatV1 keyParser = new RxnNameExprFormatV1(fluxome);
      IntervalFormat valueParser = new BoundedIntervalFormatV1();
      MapFormat<LinearComb<String>, Interval> mapParser =
         new EqualsMapFormatV1<LinearComb<String>, Interval>(keyParser,
            valueParser);
      return getIntervalInputFile(fileName, fluxome, mapParser, tolerance);
   }
}
