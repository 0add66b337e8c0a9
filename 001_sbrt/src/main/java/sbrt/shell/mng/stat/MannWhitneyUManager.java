/*
 * Configures and runs a Mann-Whitney U comparison of two samples of doubles. setInput reads each
 * sample file into a list of values and stores both in a new MwUAnalysis. getProcess and execute
 * throw IllegalStateException until that has happened. execute runs the analysis into a SingleRm
 * and prints U, both sample sizes and, when available, the approximate t.
 */
package sbrt.shell.mng.stat;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.stat.comp.MannWhitneyResults;
import sbrt.kernel.math.stat.proc.MwUAnalysis;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;

/**
 * A manager for the Mann-Whitney U process.
 */
public final class MannWhitneyUManager extends AbstractProcessManager implements KernelProcessManager<String, String> {
	
	
	/**
	 * These keywords name the two sample files. Both are required, and no optional keyword exists.
	 */
	public static final String SAMPLE_A_FILE = "Sample A File";
	public static final String SAMPLE_B_FILE = "Sample B File";
	
	
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;
	
	
	static {
		Set<String> s = new TreeSet<>();
		s.add(SAMPLE_A_FILE);
		s.add(SAMPLE_B_FILE);
		requiredKeywords = new UnmodifiableSet<>(s);
		
		// This is an empty set, so getOptionalKeys offers no optional keywords.
		s = Collections.emptySet();
		optionalKeywords = new UnmodifiableSet<>(s);
	}
	
	
	public static List<Double> getSample(String fileName, PrintWriter out) {
		out.print("Reading '" + fileName + "' ... ");
		out.flush();
		
		// The method delegates to the one-argument overload, and DONE is printed only when that
		// read returns normally.
		List<Double> sample = getSample(fileName);
		
		out.println("DONE");
		return sample;
	}
	
	
	public static List<Double> getSample(String fileName) {
		DoubleFormat f = new DoubleFormatV1();
		InputFile<Double> file = new TextInputFile<>(fileName, f);
		// Every value the file yields is kept in order, including duplicates, and a file that
		// yields nothing gives an empty list.
		List<Double> values = new LinkedList<>();
		try {
			for (Double v : file)
				values.add(v);
		} finally {
			file.close();
		}
		return values;
	}
	
	
	private MwUAnalysis<String> process = null;
	
	
	@Override
	public UnmodifiableSet<String> getRequiredKeys() {
		return requiredKeywords;
	}
	
	
	@Override
	public UnmodifiableSet<String> getOptionalKeys() {
		return optionalKeywords;
	}
	
	
	@Override
	public MwUAnalysis<String> getProcess() {
		checkState();
		return process;
	}
	
	
	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);
		
		String fileA = input.getRequiredValue(SAMPLE_A_FILE);
		String fileB = input.getRequiredValue(SAMPLE_B_FILE);
		List<Double> sampleA = getSample(fileA, out);
		List<Double> sampleB = getSample(fileB, out);
		
		// A fresh analysis is built on each call, so earlier samples are discarded. If reading
		// either file throws, the previous process stays.
		process = new MwUAnalysis<>();
		process.setSampleA(sampleA);
		process.setSampleB(sampleB);
	}
	
	
	private void checkState() {
		if (process == null) {
			String s = "No input was provided.";
			throw new IllegalStateException(s);
		}
	}
	
	
	@Override
	public void execute(PrintWriter out) {
		checkState();
		
		SingleRm<MannWhitneyResults> rm = new SingleRm<>();
		process.run(rm);
		
		MannWhitneyResults results = rm.getResults();
		out.println();
		out.println("U  = " + results.getU());
		out.println("n1 = " + results.getN1());
		out.println("n2 = " + results.getN2());
		// The approximation is only reported when it could be computed
		if (!Double.isNaN(results.getApproxT()))
			out.println("Approx. t = " + results.getApproxT());
	}
	
	
}
