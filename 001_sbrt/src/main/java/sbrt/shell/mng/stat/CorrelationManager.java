/*
 * Configures and runs a correlation between two keyed vectors, with the coefficient computed
 * through the Java to R interface. setInput validates the keyword input, turns the coefficient
 * name into an R correlator, reads the X and Y files into maps, optionally writes the keys present
 * in both, and stores a CorrelationAnalysis in the process field. getProcess and execute both
 * require a prior setInput. execute then starts R, runs the analysis into a SingleRm and prints
 * the coefficient and p-value. KendallTauManager reuses the static file readers, the join writer
 * and the keyword names.
 */
package sbrt.shell.mng.stat;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.ext.R.JriException;
import sbrt.ext.R.R;
import sbrt.ext.R.stat.RCorrelator;
import sbrt.ext.R.stat.RKendall;
import sbrt.ext.R.stat.RPearson;
import sbrt.ext.R.stat.RSpearman;
import sbrt.kernel.io.SingleRm;
import sbrt.kernel.math.stat.proc.CorrelationAnalysis;
import sbrt.kernel.utilities.UnmodifiableMap;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.RomiFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.ListFormat;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.SimpleListFormat;

public class CorrelationManager extends AbstractProcessManager implements KernelProcessManager<String, String> {
	
	
	/**
	 * The value of this keyword must be exactly PEARSONS_R, KENDALLS_TAU or SPEARMANS_RHO, because
	 * parseCorrelator matches only those three.
	 */
	public static final String CORR_COEFF = "Correlation Coefficient";
	
	
	public static final String X_FILE_NAME = "X Value File Name";
	public static final String Y_FILE_NAME = "Y Value File Name";
	
	
	public static final String PEARSONS_R = "Pearson's r";
	public static final String KENDALLS_TAU = "Kendall's tau";
	public static final String SPEARMANS_RHO = "Spearman's rho";
	
	
	/**
	 * Both sets are filled once by the static block. The optional set holds only "Output File
	 * Name", which is the same literal that writeOutput looks up, so the two must change together.
	 */
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;
	
	
	static {
		Set<String> s = new TreeSet<>();
		s.add(CORR_COEFF);
		s.add(X_FILE_NAME);
		s.add(Y_FILE_NAME);
		requiredKeywords = new UnmodifiableSet<>(s);
		
		s = new TreeSet<>();
		s.add("Output File Name");
		optionalKeywords = new UnmodifiableSet<>(s);
	}
	
	
	/**
	 * Answers a vector read from a RomiFile.
	 * 
	 * @param fileName
	 *            A file to be read.
	 * @return A vector of numbers.
	 */
	public static UnmodifiableMap<String, Double> getVector(String fileName) {
		NonEmptyStringFormat f1 = new NonEmptyStringFormat();
		DoubleFormat f2 = new DoubleFormatV1();
		// Each entry of the file is parsed with a non-empty string key and a double value through
		// EqualsMapFormatV1.
		MapFormat<String, Double> f = new EqualsMapFormatV1<>(f1, f2);
		RomiFile<String, Double> input = new RomiFile<>(fileName, f);
		// The finally block closes the file even when getMap throws, so a parse failure does not
		// leave it open.
		try {
			return input.getMap();
		} finally {
			input.close();
		}
	}
	
	
	/**
	 * A wrapper method that details the call to {@link #getVector(String)}.
	 * 
	 * @return A vector of numbers.
	 */
	public static UnmodifiableMap<String, Double> getVector(String fileName, PrintWriter out) {
		out.print("Reading '" + fileName + "' ... ");
		// Flushing shows the progress text before the read starts, so a failure is reported after
		// the file name.
		out.flush();
		UnmodifiableMap<String, Double> vector = getVector(fileName);
		out.println("DONE");
		return vector;
	}
	
	
	/**
	 * Answers the X values read from the file named in the input.
	 */
	public static UnmodifiableMap<String, Double> getXValues(ManagerInput<String, String> input, PrintWriter out) {
		String fileName = input.getRequiredValue(X_FILE_NAME);
		return CorrelationManager.getVector(fileName, out);
	}
	
	
	/**
	 * Answers the Y values read from the file named in the input.
	 */
	public static UnmodifiableMap<String, Double> getYValues(ManagerInput<String, String> input, PrintWriter out) {
		String fileName = input.getRequiredValue(Y_FILE_NAME);
		return CorrelationManager.getVector(fileName, out);
	}
	
	
	/**
	 * Writes a "join" of the two vectors to a text file.
	 */
	public static void writeIntersection(String fileName, Map<String, Double> xValues, Map<String, Double> yValues,
					PrintWriter out) {
		out.print("Writing '" + fileName + "' ... ");
		out.flush();
		
		ListFormat<String> listFormat = PipeListFormat.getBasic();
		SimpleListFormat<String> f1 = new SimpleListFormat<>(listFormat);
		DoubleFormat f2 = new DoubleFormatV1();
		OutputFile<List<String>> output = new TextOutputFile<>(fileName, f1);
		
		// One list is reused for every row. It is cleared before each fill, so a row never carries
		// values from the previous key.
		List<String> line = new ArrayList<>(4);
		for (Map.Entry<String, Double> e : xValues.entrySet()) {
			String variable = e.getKey();
			// Only keys with a non-null value in both maps are written, in xValues iteration
			// order. For x {a=1, b=2} and y {b=3, c=4}, the single row holds b, 2 and 3.
			Double yVal = yValues.get(variable);
			if (yVal == null)
				continue;
			
			String x = f2.format(e.getValue());
			String y = f2.format(yVal);
			line.clear();
			line.add(variable);
			line.add(x);
			line.add(y);
			
			output.addData(line);
		}
		
		output.close();
		// DONE is printed only after the output file has been closed without an exception.
		out.println("DONE");
	}
	
	
	/**
	 * Answers a correlator dictated by the 'coeff' parameter.
	 */
	public static RCorrelator<String> parseCorrelator(String coeff) {
		// Names are matched exactly and case-sensitively. Anything else, such as "pearson's r",
		// ends in an ApplicationException.
		if (coeff.equals(PEARSONS_R))
			return new RPearson<>();
		
		if (coeff.equals(KENDALLS_TAU))
			return new RKendall<>();
		
		if (coeff.equals(SPEARMANS_RHO))
			return new RSpearman<>();
		
		String s = "The correlation coefficient '" + coeff + "' is unrecognizable.";
		throw new ApplicationException(s);
	}
	
	
	/**
	 * Starts the Java to R interface. If this fails, the failure is reported as an application exception.
	 */
	public static void startR(PrintWriter out) {
		out.println();
		out.print("Initializing R ... ");
		out.flush();
		
		try {
			R.startR();
		} catch (Throwable t) {
			String s = "R could not be started. Please ensure that the appropriate files are located in the SBRT's 'lib' directory and that the environmental variable 'R_HOME' is properly set.";
			throw new ApplicationException(s, t);
		}
		
		out.println("DONE");
	}
	
	
	/**
	 * The wrapped exception is returned rather than thrown, so callers write throw interpret(e)
	 * and the compiler sees that path end.
	 */
	public static ApplicationException interpret(JriException e) {
		String s = "The Java to R interface threw an exception. Its message is: " + e.getMessage();
		return new ApplicationException(s, e);
	}
	
	
	/**
	 * The field is null until setInput succeeds, and checkState turns any earlier call to
	 * getProcess or execute into an IllegalStateException. Each setInput call replaces it.
	 */
	private CorrelationAnalysis<String, RCorrelator.Result> process = null;
	
	
	@Override
	public UnmodifiableSet<String> getRequiredKeys() {
		return requiredKeywords;
	}
	
	
	@Override
	public UnmodifiableSet<String> getOptionalKeys() {
		return optionalKeywords;
	}
	
	
	@Override
	public CorrelationAnalysis<String, RCorrelator.Result> getProcess() {
		checkState();
		return process;
	}
	
	
	/**
	 * Sets the input for the manager.
	 */
	@Override
	public void setInput(ManagerInput<String, String> input, PrintWriter out) {
		check(input);
		
		// The coefficient is parsed before any file is read, so a bad name fails without touching
		// the vector files.
		String stat = input.getRequiredValue(CORR_COEFF);
		RCorrelator<String> corr = parseCorrelator(stat);
		
		Map<String, Double> x = getXValues(input, out);
		Map<String, Double> y = getYValues(input, out);
		
		// The optional join is written before the analysis is built, so a failure while writing
		// leaves the previous process in place.
		writeOutput(input, x, y, out);
		
		process = new CorrelationAnalysis<>(corr);
		process.setXValues(x);
		process.setYValues(y);
	}
	
	
	private void writeOutput(ManagerInput<String, String> input, Map<String, Double> xValues,
					Map<String, Double> yValues, PrintWriter out) {
		String fileName = input.getOptionalValue("Output File Name");
		if (fileName != null)
			writeIntersection(fileName, xValues, yValues, out);
	}
	
	
	private void checkState() {
		if (process == null) {
			String s = "No input was provided.";
			throw new IllegalStateException(s);
		}
	}
	
	
	/**
	 * Executes the correlation analysis. Before the analysis can take place, R is started.
	 */
	@Override
	public void execute(PrintWriter out) {
		checkState();
		// R is started on every execute call and only after the state check, so a manager without
		// input never starts R.
		startR(out);
		
		SingleRm<RCorrelator.Result> rm = new SingleRm<>();
		try {
			// A JriException from the analysis is rethrown as an ApplicationException that carries
			// the interface's message.
			process.run(rm);
		} catch (JriException e) {
			throw interpret(e);
		}
		
		RCorrelator.Result results = rm.getResults();
		out.println();
		out.println("Coefficient = " + results.getCoeff());
		out.println("P-Value     = " + results.getP());
	}
	
	
}
