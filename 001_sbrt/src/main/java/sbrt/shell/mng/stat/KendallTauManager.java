/*
 * Configures and runs a Kendall's tau correlation computed in Java, without starting R. setInput
 * uses the same keywords and file readers as CorrelationManager, but maps the coefficient name to
 * a tau A or tau B computation. It then optionally writes the joined vectors and stores a
 * CorrelationAnalysis. execute requires that input, runs the analysis into a SingleRm and prints
 * the statistic, the approximate Z and N.
 */
package sbrt.shell.mng.stat;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.stat.comp.KendallTau;
import sbrt.kernel.math.stat.comp.KendallTauA;
import sbrt.kernel.math.stat.comp.KendallTauB;
import sbrt.kernel.math.stat.comp.TauResult;
import sbrt.kernel.math.stat.proc.CorrelationAnalysis;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;

public class KendallTauManager extends AbstractProcessManager implements KernelProcessManager<String, String> {
	
	
	/**
	 * These are the accepted values of the CorrelationManager.CORR_COEFF keyword in this manager.
	 * The R coefficient names, such as "Kendall's tau", are rejected here.
	 */
	public static final String TAU_A = "Kendall's Tau A";
	public static final String TAU_B = "Kendall's Tau B";
	
	
	/**
	 * The required keys are taken from CorrelationManager's constants, so both managers read the
	 * same keyword names for the coefficient and the two vector files.
	 */
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;
	
	
	static {
		Set<String> s = new TreeSet<>();
		s.add(CorrelationManager.CORR_COEFF);
		s.add(CorrelationManager.X_FILE_NAME);
		s.add(CorrelationManager.Y_FILE_NAME);
		requiredKeywords = new UnmodifiableSet<>(s);
		
		s = new TreeSet<>();
		s.add("Output File Name");
		optionalKeywords = new UnmodifiableSet<>(s);
	}
	
	
	/**
	 * Answers a correlator dictated by the 'stat' parameter.
	 */
	public static KendallTau<String> parseCorrelator(String stat) {
		if (stat.equals(TAU_A))
			return new KendallTauA<>();
		
		if (stat.equals(TAU_B))
			return new KendallTauB<>();
		
		String s = "The correlation statistic '" + stat + "' is unrecognizable.";
		throw new ApplicationException(s);
	}
	
	
	/**
	 * The field is null until setInput completes, and checkState makes getProcess and execute fail
	 * before that.
	 */
	private CorrelationAnalysis<String, TauResult> process = null;
	
	
	@Override
	public UnmodifiableSet<String> getRequiredKeys() {
		return requiredKeywords;
	}
	
	
	@Override
	public UnmodifiableSet<String> getOptionalKeys() {
		return optionalKeywords;
	}
	
	
	@Override
	public CorrelationAnalysis<String, TauResult> getProcess() {
		checkState();
		return process;
	}
	
	
	/**
	 * Sets the input for the manager.
	 */
	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);
		
		String stat = input.getRequiredValue(CorrelationManager.CORR_COEFF);
		// The statistic is parsed before the vector files are read, so an unknown name fails
		// before any file access.
		KendallTau<String> corr = parseCorrelator(stat);
		
		Map<String, Double> x = CorrelationManager.getXValues(input, out);
		Map<String, Double> y = CorrelationManager.getYValues(input, out);
		
		// The join is written before the process is replaced, so a write failure keeps the earlier
		// analysis.
		writeOutput(input, x, y, out);
		
		process = new CorrelationAnalysis<>(corr);
		process.setXValues(x);
		process.setYValues(y);
	}
	
	
	private void writeOutput(ManagerInput<String, String> input, Map<String, Double> xValues,
					Map<String, Double> yValues, PrintWriter out) {
		String fileName = input.getOptionalValue("Output File Name");
		if (fileName != null)
			CorrelationManager.writeIntersection(fileName, xValues, yValues, out);
	}
	
	
	private void checkState() {
		if (process == null) {
			String s = "No input was provided.";
			throw new IllegalStateException(s);
		}
	}
	
	
	/**
	 * Executes the correlation analysis.
	 */
	@Override
	public void execute(PrintWriter out) {
		checkState();
		
		SingleRm<TauResult> rm = new SingleRm<>();
		// Unlike CorrelationManager, this method neither starts R nor translates exceptions, so
		// anything thrown by run propagates as it is.
		process.run(rm);
		
		TauResult results = rm.getResults();
		out.println();
		out.println("Statistic = " + results.getCoeff());
		out.println("Approx. Z = " + results.getApproxZ());
		out.println("N         = " + results.getN());
	}
	
	
}
