/*
 * Abstract base that offers static helpers to managers which start from a flux vector or a full
 * set of flux constraints. One helper reads a flux vector file and checks that it is a point in
 * flux space within a tolerance. Another reads a constraints file and requires an entry for every
 * reaction. A third builds an irreversible reaction fluxome whose constraints are replaced by
 * those read from the file. The overloads that take keyword input print progress to out and pass
 * the file name to the overloads that do the work.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.RomiFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.FluxVectorFormat;
import sbrt.shell.text.fba.FluxVectorFormatV1;

public abstract class RandomFluxVectorManager extends FbaManager {
	public static final String ALGORITHM = "Random Flux Vector Algorithm";

	public static Map<String, Double> getFluxVector(
			ManagerInput<String, String> input,
			PrintWriter out, Fluxome fluxome, double tolerance) {
		String fileName = input.getOptionalValue("Flux Vector File");

		out.print("Reading '" + fileName + "' ... ");
		out.flush();

		Map<String, Double> fluxVector = getFluxVector(fileName, fluxome,
				tolerance);

		out.println("DONE");

		return fluxVector;
	}

	/**
	 * The fluxome's reaction names are given to RomiFile as its variables, and the file is closed
	 * in the finally block even when reading fails. The map is returned only after
	 * fluxome.isFluxVector accepts it at the given tolerance.
	 */
	public static Map<String, Double> getFluxVector(String fileName,
			Fluxome fluxome, double tolerance) {
		FluxVectorFormat format = new FluxVectorFormatV1(fluxome);
		Set<String> variables = fluxome.getRxnNames();

		// Read the flux vector.
		RomiFile<String, Double> inFile =
			new RomiFile<String, Double>(fileName, FileFormat.TEXT,
				variables, format);
		Map<String, Double> fluxVector;
		try {
			fluxVector = inFile.getMap();
		} finally {
			inFile.close();
		}

		// Rejection names both the file and the tolerance, since a vector may pass at a looser
		// tolerance and fail at a tighter one.
		if (!fluxome.isFluxVector(fluxVector, tolerance)) {
			String message = "The flux vector in the file '" + fileName + "' " +
				"is not a valid point in flux space " + "when " + tolerance +
				" is used as the " + "constraint tolerance.";

			throw new ApplicationException(message);
		} else
			return fluxVector;
	}

	public static FluxConstraints getConstraints(
			ManagerInput<String, String> input,
			PrintWriter out, Fluxome fluxome, double tolerance) {
		String keyword = "Constraints File";
		String fileName = input.getRequiredValue(keyword);

		out.print("Reading '" + fileName + "' ... ");
		out.flush();

		FluxConstraints constraints = getConstraints(fileName, fluxome,
				tolerance);

		out.println("DONE");

		return constraints;
	}

	/**
	 * Parsing is left to FbaOptManager.getConstraints; this overload only adds the coverage check.
	 * Entries for names that are not in the fluxome are not checked here.
	 */
	public static FluxConstraints getConstraints(String fileName,
			Fluxome fluxome, double tolerance) {
		FluxConstraints constraints = FbaOptManager.getConstraints(fileName,
				fluxome, tolerance);

		// Ensure that constraints were provided for all reactions.
		Set<String> rxnNames = constraints.getFluxConstraints().keySet();

		// Reports the first reaction without a constraint in the order getRxnNames yields; for
		// example with reactions R1 and R2 and a file that only constrains R1, the message names
		// R2.
		for (String name : fluxome.getRxnNames())
			if (!rxnNames.contains(name)) {
				String message = "A flux constraint was not provided for '" +
					name + "' in the file '" + fileName + "'.";

				throw new ApplicationException(message);
			}

		return constraints;
	}

	public static IrrevRxnFluxome getIrrevRxnFluxome(
			ManagerInput<String, String> input,
			PrintWriter out) {
		// Get the irreversible reaction fluxome as normal.
		IrrevRxnFluxome fluxome = FbaManager.getIrrevRxnFluxome(input, out);

		// Get the constraints of interest.
		double tolerance = getConstraintTolerance(input, out);
		// The same tolerance is used both to read the constraints and to apply them to the fluxome
		// below.
		FluxConstraints constraints = getConstraints(input, out, fluxome,
				tolerance);

		// Return the irreversible reaction fluxome w/ the new constraints.
		return fluxome.replaceConstraints(constraints, tolerance);
	}
}
