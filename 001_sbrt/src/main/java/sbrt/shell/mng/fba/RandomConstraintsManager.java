/*
 * Sets up and runs a random constraint generator over a mixed fluxome, writing each generated map
 * of reaction names to intervals into a constraints output file. setInput must run before
 * getProcess or execute. It checks the keywords, closes any file left open by an earlier call, and
 * builds the generator from the reaction file, iterations, seed, the three interval keywords and
 * the active flux count. It then opens the output file and gives the generator that file's filter
 * keys as the reactions to constrain. execute feeds every result through a small adapter into the
 * file and closes the file even if the run fails.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.RandConstGeneratorV1;
import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.ComoFile;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.io.MapTextOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.ConstraintsFileLineFormat;
import sbrt.shell.text.fba.ConstraintsFileLineFormatV1;
import sbrt.shell.text.math.IntervalFormatV1;

public final class RandomConstraintsManager extends FbaManager {
	public static final String REV_CONSTRAINT = "Reversible Constraint";
	public static final String IRREV_CONSTRAINT = "Irreversible Constraint";
	public static final String INACTIVE = "Inactive Constraint";
	public static final String NUM_ACTIVE_FLUXES = "Number of Active Fluxes";
	/**
	 * All nine keywords are required and there are no optional ones, so each must be present for
	 * check to accept the input.
	 */
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;

	static {
		Set<String> names = new TreeSet<String>();
		names.add("Reaction File");
		names.add("Iterations");
		names.add("Seed");
		names.add(NUM_ACTIVE_FLUXES);
		names.add(REV_CONSTRAINT);
		names.add(IRREV_CONSTRAINT);
		names.add(INACTIVE);
		names.add("Data Headers");
		names.add("Output File Name");
		requiredKeywords = new UnmodifiableSet<String>(names);

		Set<String> empty = Collections.emptySet();
		optionalKeywords = new UnmodifiableSet<String>(empty);
	}

	/**
	 * Adapts the output file to the results manager interface so runProcess can push each
	 * generated map of reaction names to intervals straight into it; it keeps no other state.
	 */
	private static class Rm extends AbstractResultsManager<Map<String, Interval>> {
		private final MapOutputFile<String, Interval> output;

		private Rm(MapOutputFile<String, Interval> output) {
			this.output = output;
		}

		@Override
		public void addData(Map<String, Interval> results) {
			this.output.addData(results);
		}
	}

	/**
	 * Reads the required irreversible constraint keyword and parses its text with
	 * IntervalFormatV1; parse failures from the format are not caught here.
	 */
	public static Interval getIrrevConstraint(ManagerInput<String, String> input) {
		String on = input.getRequiredValue(IRREV_CONSTRAINT);

		// Parse the string as an interval.
		IntervalFormatV1 format = new IntervalFormatV1();
		Interval interval = format.parse(on);

		return interval;
	}

	/**
	 * Same steps as getIrrevConstraint, applied to the reversible constraint keyword.
	 */
	public static Interval getRevConstraint(ManagerInput<String, String> input) {
		String on = input.getRequiredValue(REV_CONSTRAINT);

		// Parse the string as an interval.
		IntervalFormatV1 format = new IntervalFormatV1();
		Interval interval = format.parse(on);

		return interval;
	}

	/**
	 * Same steps again, applied to the interval used for inactive fluxes.
	 */
	public static Interval getInactive(ManagerInput<String, String> input) {
		String off = input.getRequiredValue(INACTIVE);

		// Parse the string as an interval.
		IntervalFormatV1 format = new IntervalFormatV1();
		Interval interval = format.parse(off);

		return interval;
	}

	/**
	 * Parses the required count with the inherited parseInt; zero is accepted, so only negative
	 * counts are rejected.
	 */
	public static int getNumActiveFluxes(ManagerInput<String, String> input,
			PrintWriter out) {
		String n = input.getRequiredValue(NUM_ACTIVE_FLUXES);
		int count = parseInt(n);

		// For example a value of "-1" parses to -1 and raises an ApplicationException naming the
		// value, the keyword and the input.
		if (count < 0) {
			String message = "The value '" + n + "' provided for the keyword '" + NUM_ACTIVE_FLUXES + "' in '" + input.getName() + "' is invalid.";
			throw new ApplicationException(message);
		}

		return count;
	}

	/**
	 * Wraps the file opening in "Opening ... DONE" progress output; DONE is printed only if the
	 * headers, format and file were all obtained without an exception.
	 */
	public static MapTextOutputFile<String, Interval> getOutputFile(
			ManagerInput<String, String> input, PrintWriter out,
			Fluxome fluxome) {
		String fileName = input.getRequiredValue("Output File Name");

		out.print("Opening '" + fileName + "' ... ");
		out.flush();

		Set<String> headers = getRxnNameHeaders(input, fluxome);
		FileFormat format = getTextFileFormat(input);
		MapTextOutputFile<String, Interval> output = getOutputFile(fileName,
				format, headers, fluxome);

		out.println("DONE");

		return output;
	}

	/**
	 * Builds a ComoFile whose lines are formatted by ConstraintsFileLineFormatV1 bound to this
	 * fluxome; setInput later reads this file's filter keys as the reactions to constrain.
	 */
	public static MapTextOutputFile<String, Interval> getOutputFile(
			String fileName, FileFormat format, Set<String> headers,
			Fluxome fluxome) {
		ConstraintsFileLineFormat<String> lineFormat =
			new ConstraintsFileLineFormatV1(fluxome);
		ComoFile<String, Interval> output = new ComoFile<String, Interval>(
				fileName, format, headers, lineFormat);

		return output;
	}

	/**
	 * Shortcut for callers without keyword input; it fixes the format to plain text.
	 */
	public static MapTextOutputFile<String, Interval> getOutputFile(
			String fileName, Set<String> headers, IrrevRxnFluxome fluxome) {
		return getOutputFile(fileName, FileFormat.TEXT, headers, fluxome);
	}

	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);

		// Closes the file from a previous setInput before a new one replaces it, so calling
		// setInput again does not leave the old file open.
		if (outputFile != null)
			closeFile(outputFile, out);

		MixedFluxome fluxome = getMixedFluxome(input, out);
		// A new generator is built on every call, so settings from an earlier input do not carry
		// over.
		generator = new RandConstGeneratorV1<MixedFluxome>(fluxome);

		int iterations = getIterations(input, out);
		generator.setIterations(iterations);

		Interval irrev = getIrrevConstraint(input);
		generator.setIrrevConstraint(irrev);

		Interval rev = getRevConstraint(input);
		generator.setRevConstraint(rev);

		Interval off = getInactive(input);
		generator.setInactive(off);

		int activeFluxes = getNumActiveFluxes(input, out);
		generator.setActiveFluxes(activeFluxes);

		// A fixed Seed makes java.util.Random produce the same sequence every time it is
		// constructed with that seed.
		Random rand = new Random(getSeed(input, out));
		generator.setRandom(rand);

		printFluxomeInfo(fluxome, out);

		outputFile = getOutputFile(input, out, fluxome);
		Set<String> rxnNames = outputFile.getFilterKeys();

		// The active count must fit within the header reactions; for example 5 active fluxes with
		// 3 header reactions throws here and setReactions is never reached.
		if (rxnNames.size() < activeFluxes) {
			String message = "The specified number of active fluxes (" +
			activeFluxes + ") exceeds the number of reactions specified " +
			"as data headers (" + rxnNames.size() + ").";
			throw new ApplicationException(message);
		}

		generator.setReactions(rxnNames);
	}

	@Override
	public UnmodifiableSet<String> getRequiredKeys() {
		return requiredKeywords;
	}

	@Override
	public UnmodifiableSet<String> getOptionalKeys() {
		return optionalKeywords;
	}

	/**
	 * generator and outputFile are both assigned in setInput; a null generator is how checkState
	 * detects that no input was given.
	 */
	private RandConstGeneratorV1<MixedFluxome> generator;
	private MapOutputFile<String, Interval> outputFile;

	@Override
	public RandConstGeneratorV1<MixedFluxome> getProcess() {
		checkState();
		return this.generator;
	}

	private void checkState() {
		if (generator == null) {
			String message = "Input was never set.";
			throw new IllegalStateException(message);
		}
	}

	@Override
	public void execute(PrintWriter out) {
		checkState();

		// The finally block closes the output file whether runProcess returns normally or throws.
		try {
			Rm rm = new Rm(outputFile);
			runProcess(generator, rm, out);
		} finally {
			closeFile(outputFile, out);
		}
	}
}
