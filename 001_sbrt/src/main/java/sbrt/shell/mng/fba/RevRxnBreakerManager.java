/*
 * Splits reversible reactions with RevRxnBreakerProcess and writes the resulting reaction map in
 * the irreversible reaction file format. setInput closes any earlier output, loads and reports a
 * mixed fluxome, hands its reactions to a new process and opens the output file. execute requires
 * setInput first, runs the process once, writes the map and closes the file in a finally block.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.RevRxnBreakerProcess;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.IrfFormatV1;

public final class RevRxnBreakerManager extends FbaManager {
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;

	static {
		Set<String> names = new TreeSet<String>();
		names.add("Reaction File");
		names.add("Output File Name");
		requiredKeywords = new UnmodifiableSet<String>(names);

		Set<String> emptyNames = Collections.emptySet();
		optionalKeywords = new UnmodifiableSet<String>(emptyNames);
	}

	/**
	 * Opens the file in IrfFormatV1, the format the broken reaction map is written in.
	 */
	private static MapOutputFile<String, ChemRxn> getOutputFile(
			ManagerInput<String, String> input, PrintWriter out) {
		String fileName = input.getRequiredValue("Output File Name");

		out.print("Opening '" + fileName + "' ... ");
		out.flush();

		// Irreversible reaction file format.
		IrfFormatV1 format = new IrfFormatV1();
		RomoFile<String, ChemRxn> file =
			new RomoFile<String, ChemRxn>(fileName, format);

		out.println("DONE");

		return file;
	}

	@Override
	public UnmodifiableSet<String> getRequiredKeys() {
		return requiredKeywords;
	}

	@Override
	public UnmodifiableSet<String> getOptionalKeys() {
		return optionalKeywords;
	}

	private RevRxnBreakerProcess process;

	public RevRxnBreakerProcess getProcess() {
		checkState();
		return this.process;
	}

	/**************
	 * Internals
	 **************/

	private MapOutputFile<String, ChemRxn> outputFile;

	/**
	 * Guards the inherited closeFile with a null check, so the first setInput, before any file
	 * exists, can call it safely.
	 */
	private void closeFile(PrintWriter out) {
		if (outputFile != null)
			closeFile(outputFile, out);
	}

	private void checkState() {
		if (process == null) {
			throw new IllegalStateException("No manager input was provided.");
		}
	}

	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);
		// Closes any file left open by an earlier setInput before a new one is assigned.
		closeFile(out);

		MixedFluxome fluxome = getMixedFluxome(input, out);
		printFluxomeInfo(fluxome, out);

		Map<String, ChemRxn> rxns = fluxome.getRxns();
		process = new RevRxnBreakerProcess();
		process.setRxns(rxns);

		outputFile = getOutputFile(input, out);
	}

	@Override
	public void execute(PrintWriter out) {
		checkState();

		try {
			out.println();
			out.print("Breaking reversible reactions ...");
			out.flush();

			// SingleRm holds the single reaction map the process produces, which is then written
			// in one addData call.
			SingleRm<Map<String, ChemRxn>> rm = new SingleRm<Map<String, ChemRxn>>();
			process.run(rm);
			outputFile.addData(rm.getResults());
			out.println("DONE");
			out.println();
		} finally {
			// Closing in finally releases the file even when the process or the write throws.
			closeFile(out);
		}
	}
}
