package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.math.IllegalBoundsException;
import sbrt.kernel.math.Interval;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.fba.ConstraintsFileLineFormatV1;

/**
 * Shared helpers for the managers that compute flux intervals.
 */
public abstract class SimpleFluxIntervalManager extends FbaManager {

    /**
     * Opens the Output File Name as a file of {@code reaction = [min, max]} lines, one for each
     * reaction of the Data Headers (all reactions when absent).
     */
    public static RomoFile<String, Interval> getSingleResultOutputFile(
	    final ManagerInput<String, String> input, final PrintWriter out,
	    final Fluxome fluxome) {
	String fileName = input.getRequiredValue(OUTPUT_FILE_NAME);
	Set<String> headers = getRxnNameHeaders(input, fluxome);
	out.print("Opening '" + fileName + "' ... ");
	out.flush();
	RomoFile<String, Interval> file = new RomoFile<String, Interval>(fileName,
		FileFormat.TEXT, headers, new ConstraintsFileLineFormatV1(fluxome));
	out.println("DONE");
	return file;
    }

    /**
     * A computed minimum above the computed maximum, beyond the zero cutoff.
     */
    public static ApplicationException interpret(final IllegalBoundsException e) {
	DoubleFormat f = new DoubleFormatV1();
	String message = "The computed minimum flux '" + f.format(e.getLower().doubleValue())
		+ "' of '" + e.getVariable() + "' is larger than its computed maximum flux '"
		+ f.format(e.getUpper().doubleValue()) + "'. This can be caused by a zero cutoff"
		+ " that is too small or by numerical problems of the program solver.";
	return new ApplicationException(message, e);
    }
}
