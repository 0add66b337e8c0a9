/*
 * Runs a redundant reaction remover on a mixed fluxome and writes the reactions of the resulting
 * fluxome to a reaction file. setInput keeps only the output file name, so the file is created,
 * written and closed entirely inside execute, and repeated setInput calls have no open file to
 * release.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.proc.RedundRxnRemoverProcess;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.fba.MixedFluxomeFormatV1;

public final class RedundRxnRemoverManager extends FbaManager {
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;

	static {
		// Only the reaction file and the output name are required; no optional keywords are
		// accepted.
		Set<String> names = new TreeSet<String>();
		names.add("Reaction File");
		names.add("Output File Name");
		requiredKeywords = new UnmodifiableSet<String>(names);

		Set<String> optionalNames = new TreeSet<String>();
		optionalKeywords = new UnmodifiableSet<String>(optionalNames);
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
	 * Stays null until setInput runs, and checkState relies on that to reject getProcess and
	 * execute before input is set.
	 */
	private RedundRxnRemoverProcess process;

	public RedundRxnRemoverProcess getProcess() {
		checkState();
		return this.process;
	}

	/**************
	 * Internals
	 **************/

	private void checkState() {
		if (process == null) {
			String message = "No manager input was provided.";
			throw new IllegalStateException(message);
		}
	}

	private String outputName;

	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);

		MixedFluxome fluxome = getMixedFluxome(input, out);
		// The name is only stored here; nothing is opened until execute.
		outputName = input.getRequiredValue("Output File Name");

		process = new RedundRxnRemoverProcess(fluxome);

		printFluxomeInfo(fluxome, out);
	}

	@Override
	public void execute(PrintWriter out) {
		checkState();

		// The progress message starts before the process runs, so DONE covers both the removal and
		// the write.
		out.print("Writing '" + outputName + "' ... ");
		out.flush();

		// SingleRm captures the single fluxome that the process produces.
		SingleRm<Fluxome> rm = new SingleRm<Fluxome>();
		process.run(rm);
		Fluxome fluxome = rm.getResults();

		MixedFluxomeFormatV1 format = new MixedFluxomeFormatV1();
		RomoFile<String, ChemRxn> file = new RomoFile<String, ChemRxn>(
				outputName, format);
		// The file is closed in the finally block even if writing fails, and in that case DONE is
		// not printed.
		try {
			file.addData(fluxome.getRxns());
		} finally {
			file.close();
		}

		out.println("DONE");
	}
}
