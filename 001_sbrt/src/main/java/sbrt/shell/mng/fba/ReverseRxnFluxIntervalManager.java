/*
 * Computes a flux interval for each selected reaction of an irreversible reaction fluxome, using
 * ReverseRxnIntervalComp over an irreversible FBA optimizer, and writes the map of reaction names
 * to intervals into a single result file. setInput builds the computer, which carries the fluxome,
 * then opens the output file and limits the interval process to that file's filter keys. execute
 * runs the process through an adapter into the file. It translates bounds failures and other
 * runtime errors into user-facing exceptions and always closes the file.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.comp.FluxIntervalComputer;
import sbrt.kernel.fba.comp.ReverseRxnIntervalComp;
import sbrt.kernel.fba.proc.FluxIntervalProcess;
import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.IllegalBoundsException;
import sbrt.kernel.math.Interval;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.ManagerInput;

public final class ReverseRxnFluxIntervalManager extends FbaManager {
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;

	static {
		// Four keywords are required; the five optional ones cover solver tuning, tolerance and
		// header selection.
		Set<String> names = new TreeSet<String>();
		names.add("Reaction File");
		names.add("Program Solver");
		names.add("Constraints File");
		names.add("Output File Name");
		requiredKeywords = new UnmodifiableSet<String>(names);

		Set<String> optionalNames = new TreeSet<String>();
		optionalNames.add("Zero Cutoff");
		optionalNames.add("Safety Level");
		optionalNames.add("Constraint Tolerance");
		optionalNames.add("Data Headers");
		optionalNames.add("Program Solver Parameter File");
		optionalKeywords = new UnmodifiableSet<String>(optionalNames);
	}

	/**
	 * Adapts the output file to the results manager interface so runProcess can write each
	 * interval map directly into it.
	 */
	private static class Rm extends AbstractResultsManager<Map<String, Interval>> {
		private final RomoFile<String, Interval> output;

		private Rm(RomoFile<String, Interval> output) {
			this.output = output;
		}

		@Override
		public void addData(Map<String, Interval> results) {
			this.output.addData(results);
		}
	}

	/**
	 * Reads the zero cutoff first, then builds the irreversible optimizer through FbaOptManager,
	 * and wraps both in the reverse-reaction interval computer that setInput uses.
	 */
	public static ReverseRxnIntervalComp<IrrevRxnFluxome> getComputer(
			ManagerInput<String, String> input, PrintWriter out) {
		// Setup the zero-cutoff.
		double zeroCutoff = getZeroCutoff(input, out);

		// Setup the underlying irreversible FBA optimizer.
		FbaOptimizer<IrrevRxnFluxome> computer =
			FbaOptManager.getIrrevRxnComp(input, out);

		return new ReverseRxnIntervalComp<IrrevRxnFluxome>(computer,
				zeroCutoff);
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

		if (outputFile != null)
			closeFile(outputFile, out);

		FluxIntervalComputer<IrrevRxnFluxome> computer =
			getComputer(input, out);
		// Taking the fluxome from the computer ensures that the output file and the process both
		// work on the fluxome the optimizer was built with.
		IrrevRxnFluxome fluxome = computer.getFluxome();
		printFluxomeInfo(fluxome, out);

		outputFile =
			SimpleFluxIntervalManager.getSingleResultOutputFile(input, out,
					fluxome);
		process = new FluxIntervalProcess<IrrevRxnFluxome>(computer);
		// Only reactions kept by the output file's filter keys get intervals computed.
		process.setReactionNames(outputFile.getFilterKeys());
	}

	/************
	 * Accessors
	 ************/

	private RomoFile<String, Interval> outputFile;
	private FluxIntervalProcess<IrrevRxnFluxome> process;

	/*************
	 * Internals
	 *************/

	private void checkState() {
		if (process == null) {
			String message = "No manager input was provided.";
			throw new IllegalStateException(message);
		}
	}

	@Override
	public FluxIntervalProcess<IrrevRxnFluxome> getProcess() {
		checkState();
		return this.process;
	}

	@Override
	public void execute(PrintWriter out) {
		checkState();

		try {
			Rm rm = new Rm(outputFile);
			runProcess(process, rm, out);
		} catch (IllegalBoundsException e) {
			throw SimpleFluxIntervalManager.interpret(e);
		} catch (RuntimeException e) {
			throw FbaOptManager.interpret(e, process);
		} finally {
			closeFile(outputFile, out);
		}
	}
}
