/*
 * Sets up a random objective generator over a mixed fluxome and writes each generated objective, a
 * linear combination of reaction names, as a line of a text output file. setInput checks the
 * keywords and closes any earlier output file. It then loads and reports the fluxome, sets the
 * iteration count and a seeded Random, and opens the output file. execute requires setInput to
 * have run first. It runs the generator straight into the output file, turns solver failures into
 * runtime exceptions, and always closes the file.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.RandomObjectiveGenerator;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.optimization.ProgramSolverException;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.RxnNameExprFormat;

public final class RandomObjectiveManager extends FbaManager {
	/**
	 * Four keywords are required; File Format is the only optional one.
	 */
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;

	static {
		Set<String> names = new TreeSet<String>();
		names.add("Reaction File");
		names.add("Iterations");
		names.add("Seed");
		names.add("Output File Name");
		requiredKeywords = new UnmodifiableSet<String>(names);

		Set<String> optionalNames = new TreeSet<String>();
		optionalNames.add("File Format");
		optionalKeywords = new UnmodifiableSet<String>(optionalNames);
	}

	/**
	 * The line format comes from getRxnNameExprFormat for this fluxome, so objectives are written
	 * in terms of its reaction names; DONE is printed only if the file opens without an exception.
	 */
	public static TextOutputFile<LinearComb<String>> getOutputFile(
			String fileName, FileFormat format, PrintWriter out,
			Fluxome fluxome) {
		out.print("Opening '" + fileName + "' ... ");
		out.flush();

		RxnNameExprFormat<LinearComb<String>, String> lineFormat =
			getRxnNameExprFormat(fluxome);
		TextOutputFile<LinearComb<String>> output =
			new TextOutputFile<LinearComb<String>>(fileName, format,
					lineFormat);

		out.println("DONE");

		return output;
	}

	/**
	 * Reads the output file name and the text format from the input, then opens the file through
	 * the overload above.
	 */
	public static TextOutputFile<LinearComb<String>> getOutputFile(
			ManagerInput<String, String> input, PrintWriter out,
			Fluxome fluxome) {
		String fileName = input.getRequiredValue("Output File Name");
		FileFormat format = getTextFileFormat(input);

		return getOutputFile(fileName, format, out, fluxome);
	}

	@Override
	public UnmodifiableSet<String> getRequiredKeys() {
		return requiredKeywords;
	}

	@Override
	public UnmodifiableSet<String> getOptionalKeys() {
		return optionalKeywords;
	}

	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);

		// Releases the file from an earlier setInput before a new one is opened.
		if (outputFile != null)
			closeFile(outputFile, out);

		MixedFluxome fluxome = getMixedFluxome(input, out);
		printFluxomeInfo(fluxome, out);
		generator = new RandomObjectiveGenerator<MixedFluxome>(fluxome);

		int iterations = getIterations(input, out);
		generator.setIterations(iterations);

		Random rand = new Random(getSeed(input, out));
		generator.setRandom(rand);

		// The blank line separates the fluxome report from the file opening message.
		out.println();
		outputFile = getOutputFile(input, out, fluxome);
	}

	/*****************
	 * Accessors
	 *****************/

	private RandomObjectiveGenerator<MixedFluxome> generator;

	@Override
	public RandomObjectiveGenerator<MixedFluxome> getProcess() {
		checkState();
		return this.generator;
	}

	/**
	 * Passed to runProcess as the results sink with no adapter, so each generated objective goes
	 * straight to this file.
	 */
	private OutputFile<LinearComb<String>> outputFile;

	/**************
	 * Internals
	 **************/

	private void checkState() {
		if (generator == null) {
			String message = "Input was never set.";
			throw new IllegalStateException(message);
		}
	}

	@Override
	public void execute(PrintWriter out) {
		checkState();

		try {
			runProcess(generator, outputFile, out);
		} catch (ProgramSolverException e) {
			RuntimeException re = FbaOptManager.interpret(e);
			throw re;
		} finally {
			closeFile(outputFile, out);
		}
	}
}
