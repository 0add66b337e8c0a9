/*
 * Sets up and runs one flux balance optimization over a mixed fluxome, driven by keyword/value
 * manager input, and offers static helpers that other managers can reuse. setInput validates the
 * input and builds the fluxome with flux constraints applied. It then creates a program solver and
 * an FbaOptimizer, wraps them in an FbaOptProcess with the objective function and sense, and may
 * open a text output file. execute runs the process, reports the objective through
 * OptResultsManager, writes results to the file, and then closes it. setInput must run before
 * execute, because execute uses the process and output file that setInput stores.
 */
package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.FluxConstraints;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.comp.FbaOptException;
import sbrt.kernel.fba.comp.FbaOptimizer;
import sbrt.kernel.fba.proc.FbaOptProcess;
import sbrt.kernel.fba.proc.FbaProcess;
import sbrt.kernel.io.AbstractResultsManager;
import sbrt.kernel.math.ConstraintViolationException;
import sbrt.kernel.math.Interval;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.MathExpr;
import sbrt.kernel.math.optimization.OptSense;
import sbrt.kernel.math.optimization.ProgramSolver;
import sbrt.kernel.math.optimization.ProgramSolverException;
import sbrt.kernel.math.optimization.ProgramSolverStatus;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.ProgramSolverFactory;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.MultiOutputFiles;
import sbrt.shell.io.RomiFile;
import sbrt.shell.io.SerializedOutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.io.fba.CofoofSource;
import sbrt.shell.io.fba.ColumnOrFbaOptOutputFile;
import sbrt.shell.io.fba.FbaOptOutputFile;
import sbrt.shell.io.fba.FluxIntervalInputFile;
import sbrt.shell.io.fba.RofoofSource;
import sbrt.shell.io.fba.RowOrFbaOptOutputFile;
import sbrt.shell.io.fba.SerFbaOptOutputFile;
import sbrt.shell.io.fba.SfoofSource;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.fba.ConstraintsFileLineFormat;
import sbrt.shell.text.fba.ConstraintsFileLineFormatV1;
import sbrt.shell.text.fba.ConstraintsFileLineFormatV2;
import sbrt.shell.text.fba.FbaOptFileLineFormat;
import sbrt.shell.text.fba.FbaOptFileLineFormatV1;
import sbrt.shell.text.fba.FbaOptHeaderParser;
import sbrt.shell.text.fba.FbaOptHeaderParserV1;
import sbrt.shell.text.fba.RxnNameExprFormat;
import sbrt.shell.text.fba.RxnNameOrExprFormat;
import sbrt.shell.text.fba.RxnNameOrExprFormatV1;
import sbrt.shell.text.math.SenseFormat;

/**
 * Keyword sets are static and shared by all instances, while the per-run state is the process and
 * output file built by setInput.
 */
public final class FbaOptManager extends FbaManager
	{
	/**
	 * Results sink handed to process.run. It prints a progress message when constructed, and for
	 * each result it prints the objective value with its sense, then passes the results on to the
	 * output file when there is one.
	 */
	private static final class OptResultsManager<F extends Fluxome> extends AbstractResultsManager<FbaOptimizer<F>.Results>
		{
		private final FbaOptProcess<F> process;
		private final PrintWriter out;
		private final FbaOptOutputFile<F> file;
		
		/**
		 * The progress text is printed without a newline and flushed, so the objective line that
		 * addData prints later finishes the same console line.
		 */
		private OptResultsManager(FbaOptProcess<F> process, PrintWriter out, FbaOptOutputFile<F> file)
			{
			this.process = process;
			this.out = out;
			this.file = file;
			
			out.print("Computing Optimal Solution ... ");
			out.flush();
			}

		@Override
		public void addData(FbaOptimizer<F>.Results results)
			{
			checkState();
			
			double objValue = results.getObjectiveValue();
			OptSense sense = process.getOptimizationSense();
			DoubleFormat fmt = new DoubleFormatV1();
	
			// Any sense other than MAX is labelled "Minimized". For example, a MAX run with
			// objective 12.5 prints "Maximized objective = " followed by 12.5 as formatted by
			// DoubleFormatV1.
			out.println((sense == OptSense.MAX ? "Maximized" : "Minimized") + " objective = "+ fmt.format(objValue));
			
			// file is null when no Output File Name was given, and results then go only to the
			// console.
			if (file != null)
				{
				out.println();
				
				file.addData(results);
				}
			}
		}
	
	/**
	 * Returned by getSafetyLevel when the Safety Level keyword is absent.
	 */
	public static final int DEFAULT_SAFETY_LEVEL = 1;
	
	public static final String OBJECTIVE_FUNCTION = "Objective Function";
	public static final String CONSTRAINTS_FILE = "Constraints File";
	public static final String OPTIMIZATION_SENSE = "Optimization Sense";
	public static final String SAFETY_LEVEL = "Safety Level";
	
	/**
	 * Returned by getRequiredKeys and getOptionalKeys; each TreeSet sorts its keywords
	 * alphabetically before being wrapped.
	 */
	public static final UnmodifiableSet<String> requiredKeywords;
	public static final UnmodifiableSet<String> optionalKeywords;

	static
		{
		Set<String> s = new TreeSet<String>();
		s.add("Reaction File");
		s.add(CONSTRAINTS_FILE);
		s.add("Program Solver");
		s.add(OBJECTIVE_FUNCTION);
		s.add(OPTIMIZATION_SENSE);
		
		requiredKeywords = new UnmodifiableSet<String>(s);
		
		// The optional set starts from all of FbaManager's optional keywords and adds the ones
		// specific to optimization.
		s = new TreeSet<String>();
		s.addAll(FbaManager.optionalKeywords);
		s.add(SAFETY_LEVEL);
		s.add("Constraint Tolerance");
		s.add("Output File Name");
		s.add("Data Headers");
		s.add("Program Solver Parameter File");
		
		optionalKeywords = new UnmodifiableSet<String>(s);
		}
	
	/**
	 * The Objective Function text is parsed with the reaction-name expression format built for
	 * this fluxome, so reaction names in the expression are resolved against that fluxome.
	 */
	public static LinearComb<String> getObjFunc(ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome)
		{
		String value = input.getRequiredValue(OBJECTIVE_FUNCTION);
		RxnNameExprFormat<LinearComb<String>, String> fmt = FbaManager.getRxnNameExprFormat(fluxome);
		
		LinearComb<String> obj = fmt.parse(value);

		return obj;
		}

	/**
	 * Safety level and tolerance are read first so the same tolerance applies both to the
	 * constraints on the fluxome and to the optimizer. The blank line separates the fluxome
	 * messages from the program solver factory's output.
	 */
	public static FbaOptimizer<IrrevRxnFluxome> getIrrevRxnComp(ManagerInput<String, String> input, PrintWriter out)
		{
		int safetyLevel = getSafetyLevel(input, out);
		double tol = getConstraintTolerance(input, out);
		IrrevRxnFluxome fluxome = getIrrevRxnFluxome(input, out, tol);
		ProgramSolver<Object, Object> ps = null;
		
		out.println();
		
		ps = ProgramSolverFactory.make(input, out);
		
		FbaOptimizer<IrrevRxnFluxome> computer = new FbaOptimizer<IrrevRxnFluxome>(fluxome, ps);
		
		computer.setSafetyLevel(safetyLevel);
		computer.setTolerance(tol);
		
		return computer;
		}
	
	/**
	 * Reads the tolerance from the input itself; otherwise it matches the three-argument form.
	 */
	public static IrrevRxnFluxome getIrrevRxnFluxome(ManagerInput<String, String> input, PrintWriter out)
		{
		IrrevRxnFluxome fluxome = FbaManager.getIrrevRxnFluxome(input, out);
		double tol = getConstraintTolerance(input, out);
		FluxConstraints c = getConstraints(input, out, fluxome, tol);
		IrrevRxnFluxome updtFluxome = fluxome.replaceConstraints(c, tol);
		
		return updtFluxome;
		}

	public static IrrevRxnFluxome getIrrevRxnFluxome(ManagerInput<String, String> input, PrintWriter out, double tol)
		{
		IrrevRxnFluxome fluxome = FbaManager.getIrrevRxnFluxome(input, out);
		FluxConstraints c = getConstraints(input, out, fluxome, tol);
		IrrevRxnFluxome updtFluxome = fluxome.replaceConstraints(c, tol);
		
		return updtFluxome;
		}
	
	/**
	 * Mixed-fluxome counterpart of getIrrevRxnComp, with the same order of steps; setInput uses
	 * this one.
	 */
	public static FbaOptimizer<MixedFluxome> getMixedComp(ManagerInput<String, String> input, PrintWriter out)
		{
		int safetyLevel = getSafetyLevel(input, out);
		double tol = getConstraintTolerance(input, out);
		MixedFluxome fluxome = getMixedFluxome(input, out, tol);
		ProgramSolver<Object, Object> ps = null;
		
		out.println();
		
		ps = ProgramSolverFactory.make(input, out);
		FbaOptimizer<MixedFluxome> computer = new FbaOptimizer<MixedFluxome>(fluxome, ps);
		
		computer.setSafetyLevel(safetyLevel);
		computer.setTolerance(tol);
		
		return computer;
		}
	
	public static MixedFluxome getMixedFluxome(ManagerInput<String, String> input, PrintWriter out)
		{
		MixedFluxome fluxome = FbaManager.getMixedFluxome(input, out);
		double tol = getConstraintTolerance(input, out);
		FluxConstraints c = getConstraints(input, out, fluxome, tol);
		MixedFluxome updtFluxome = fluxome.replaceConstraints(c, tol);
		
		return updtFluxome;
		}
	
	public static MixedFluxome getMixedFluxome(ManagerInput<String, String> input, PrintWriter out, double tol)
		{
		MixedFluxome fluxome = FbaManager.getMixedFluxome(input, out);
		FluxConstraints c = getConstraints(input, out, fluxome, tol);
		MixedFluxome updtFluxome = fluxome.replaceConstraints(c, tol);
		
		return updtFluxome;
		}
	
	/**
	 * Without a Constraints File value, it returns constraints with empty flux and expression
	 * maps, so replaceConstraints always receives an object. If reading fails, the exception
	 * propagates before "DONE" is printed, leaving the progress line unfinished.
	 */
	public static FluxConstraints getConstraints(ManagerInput<String, String> input, PrintWriter out, Fluxome fluxome, double tol)
		{
		String s = input.getOptionalValue(CONSTRAINTS_FILE);
		
		if (s == null)
			return new FluxConstraints(Collections.<String,Interval>emptyMap(), Collections.<MathExpr<String>,Interval>emptyMap());
		
		out.print("Reading '" + s + "' ... ");
		out.flush();
		
		FluxConstraints c = getConstraints(s, fluxome, tol);
		
		out.println("DONE");
		return c;
		}
	
	public static FluxConstraints getConstraints(String s, Fluxome fluxome, double tol)
		{
		// Each line is parsed with ConstraintsFileLineFormatV2 bound to the fluxome, producing a
		// linear combination of reactions mapped to its interval.
		ConstraintsFileLineFormat<LinearComb<String>> lfs = new ConstraintsFileLineFormatV2(fluxome);  
		RomiFile<LinearComb<String>, Interval> file = new RomiFile<LinearComb<String>, Interval>(s, FileFormat.TEXT, lfs);
		
		Map<LinearComb<String>, Interval> vector = null;
		
		// The file is closed once the map is read, or when reading fails. Conversion needs only
		// the map, and getCanonicalName is still used afterwards for the error message.
		try	{vector = file.getMap();}
		
		finally
			{file.close();}
		
		FluxConstraints c = null;
		
		// convertConstraints turns the map into FluxConstraints using tol. Its
		// ApplicationException is replaced by a new one whose message names the file and appends
		// the original message, with no cause attached.
		try	{c = FluxIntervalInputFile.convertConstraints(vector, fluxome, tol);}
		
		catch (ApplicationException e)
			{
			String s2 = "An error occurred while parsing the file '"+ file.getCanonicalName() + "'. "+ e.getMessage();
			throw new ApplicationException(s2);
			}
			
		return c;
		}
	
	/**
	 * No range check is done here. The parsed value is echoed to out only when it was given
	 * explicitly, never for the default.
	 */
	public static int getSafetyLevel(ManagerInput<String, String> input, PrintWriter out)
		{
		String value = input.getOptionalValue(SAFETY_LEVEL);
		
		if (value == null)
			return DEFAULT_SAFETY_LEVEL;
		
		else
			{
			int n = parseInt(value);
			out.println("Parsed Safety Level: "+ n);
			
			return n;
			}
		}
	
	public static OptSense getOptSense(ManagerInput<String, String> input)
		{
		String value = input.getRequiredValue(OPTIMIZATION_SENSE);
		return new SenseFormat().parse(value);
		}
	
	/**
	 * Dispatches on the runtime type to one of the typed overloads. Any other RuntimeException is
	 * thrown from here unchanged, so a caller writing "throw interpret(e, ...)" still propagates
	 * the original exception.
	 */
	public static ApplicationException interpret(RuntimeException e, FbaProcess<?,?> process)
		{
		if (e instanceof ProgramSolverException)
			return interpret(((ProgramSolverException) e));
		
		else if (e instanceof ConstraintViolationException)
			return interpret((ConstraintViolationException) e, process);
		
		else if (e instanceof FbaOptException)
			return interpret((FbaOptException) e, process);
		
		else
			throw e;
		}
	
	public static ApplicationException interpret(ProgramSolverException e)
		{
		return ProgramSolverFactory.interpret(e);
		}
	
	/**
	 * The message names the variable in reaction-name-or-expression form, gives the computed
	 * value, and shows the bounds as they would be written in a constraints file using the V1 line
	 * format. The solver exception is kept as the cause.
	 */
	public static ApplicationException interpret(ConstraintViolationException e, FbaProcess<?,?> process)
		{
		Object var = e.getVariable();
		Interval i = e.getBounds();
		Number n = e.getValue();
		
		RxnNameOrExprFormat varFmt = new RxnNameOrExprFormatV1(process.getFluxome());
		ConstraintsFileLineFormat<String> intFmt = new ConstraintsFileLineFormatV1(process.getFluxome());
		DoubleFormat nFmt = new DoubleFormatV1();
		
		String message = 	"The program solver has violated the constraints for '"+ varFmt.format(var) +
							"'. The computed value '"+ nFmt.format(n.doubleValue()) +
							"' does not satisfy the constraint '" + intFmt.formatValue(i) +"'.";
		
		return new ApplicationException(message, e);
		}
	
	/**
	 * The message always gives the sense, the objective and the reported status. UNBOUNDED and
	 * INFEASIBLE add a hint about likely causes, UNKNOWN adds nothing, and every other status
	 * points to the solver's documentation. 1000 is only the initial buffer capacity.
	 */
	public static ApplicationException interpret(FbaOptException e, FbaProcess<?,?> process)
		{
		MathExpr<?> expr = e.getObjFunction();
		OptSense sense = e.getSense();
		ProgramSolverStatus status = e.getStatus();
		StringBuilder message = new StringBuilder(1000);
		
		message.append("The program solver was unable to find an optimal solution for the objective '"+ sense +": "+ expr +
							"'. The status was reported to be '"+ status +"'.");
		
		if (status == ProgramSolverStatus.UNBOUNDED)
			message.append(" This can be caused by inappropriately constrained exchange reactions or by the presence of cycles.");
		
		else if (status == ProgramSolverStatus.INFEASIBLE)
			message.append(" This can be caused by conflicting flux constraints or by inappropriate parameter settings for the program solver.");
		
		else if (status == ProgramSolverStatus.UNKNOWN)
			{}
		
		else
			message.append(" The documentation of the linear program solver should contain information regarding this type of status.");
		
		return new ApplicationException(message.toString(), e);
		}
	
	public static Set<String> getDataHeaders(ManagerInput<String, String> input, Fluxome fluxome)
		{
		String dataHeaderStr = input.getOptionalValue("Data Headers");
			
		return getDataHeaders(dataHeaderStr, fluxome);
		}
	
	/**
	 * A null header string falls back to "Objective_Value | All_Reactions". The cast depends on
	 * FbaOptHeaderParserV1.parse returning a LinkedHashSet, which keeps the header order; any
	 * other Set type would raise ClassCastException here.
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashSet<String> getDataHeaders(String dataHeaderStr, Fluxome fluxome)
		{
		FbaOptHeaderParser headerParser = new FbaOptHeaderParserV1(fluxome);
		
		if (dataHeaderStr == null)
			dataHeaderStr = "Objective_Value | All_Reactions";
		
		Set<String> dataHeaders = headerParser.parse(dataHeaderStr);
		
		return (LinkedHashSet<String>) dataHeaders;
		}
	
	/**
	 * Reads the required Output File Name, the data headers (or the default) and the file format
	 * from the input, then delegates to the four-argument form between the "Opening" and "DONE"
	 * messages.
	 */
	public static<F extends Fluxome> FbaOptOutputFile<F> getMultiResultsOutputFile(ManagerInput<String, String> input, PrintWriter out, F fluxome) 
		{
		String fileName = input.getRequiredValue("Output File Name");
		
		out.print("Opening '"+ fileName +"' ... ");
		out.flush();
		 
		Set<String> dataHeaders = getDataHeaders(input, fluxome);
		FileFormat format = getFileFormat(input);
		
		 FbaOptOutputFile<F> file = getMultiResultsOutputFile(fileName, format, dataHeaders, fluxome);
		 
		 out.println("DONE");
	
		 return file;
		}
	
	/**
	 * Serialized formats are checked before text formats, and text formats get a column-oriented
	 * file. A format that neither accepts is rejected with IllegalArgumentException before any
	 * file object is created.
	 */
	public static<F extends Fluxome> FbaOptOutputFile<F> getMultiResultsOutputFile(String fileName, FileFormat fileFormat, Set<String> dataHeaders, F fluxome)
		{
		FbaOptOutputFile<F> file = null;
		FbaOptFileLineFormat fbaFormat = new FbaOptFileLineFormatV1(fluxome);
		
		if (SerializedOutputFile.isValidFormat(fileFormat))
			 file = new SerFbaOptOutputFile<F>(fileName, fileFormat, dataHeaders, fbaFormat);
		
		else if (TextOutputFile.isValidFormat(fileFormat))
			 file = new ColumnOrFbaOptOutputFile<F>(fileName, fileFormat, dataHeaders, fbaFormat);
		 
		 else
			 {
			 String message = "The file format '"+ fileFormat +"' is not yet supported.";
			 throw new IllegalArgumentException(message);
			 }
		 
		 return file;
		}

	public static<F extends Fluxome> FbaOptOutputFile<F> getSingleResultOutputFile(ManagerInput<String, String> input, PrintWriter out, F fluxome) 
		{
		String fileName = input.getRequiredValue("Output File Name");
		
		out.print("Opening '"+ fileName +"' ... ");
		out.flush();
		 
		Set<String> dataHeaders = getDataHeaders(input, fluxome);
		FileFormat format = getFileFormat(input);
		
		FbaOptOutputFile<F> file = getSingleResultOutputFile(fileName, format, dataHeaders, fluxome);
		
		out.println("DONE");
		
		return file;
		}
	
	/**
	 * Same selection as getMultiResultsOutputFile, except that text formats get a row-oriented
	 * file.
	 */
	public static<F extends Fluxome> FbaOptOutputFile<F> getSingleResultOutputFile(String fileName, FileFormat fileFormat, Set<String> dataHeaders, F fluxome)
		{
		FbaOptOutputFile<F> file = null;
		FbaOptFileLineFormat fbaFormat = new FbaOptFileLineFormatV1(fluxome);
	
		if (SerializedOutputFile.isValidFormat(fileFormat))
			file = new SerFbaOptOutputFile<F>(fileName, fileFormat, dataHeaders, fbaFormat);
		
		else if (TextOutputFile.isValidFormat(fileFormat))
			file = new RowOrFbaOptOutputFile<F>(fileName, fileFormat, dataHeaders, fbaFormat);
	
		else
			{
			String message = "The file format '"+ fileFormat +"' is not yet supported.";
			throw new IllegalArgumentException(message);
			}
		
		return file;
		}
	
	/**
	 * Here text formats are checked before serialized ones, the reverse of
	 * getMultiResultsOutputFile. Formats that neither accepts raise UnsupportedOperationException
	 * rather than IllegalArgumentException.
	 */
	public static<F extends Fluxome> MultiOutputFiles<? extends FbaOptOutputFile<F>, FbaOptimizer<F>.Results> getMultiFileOutput(ManagerInput<String, String> input, PrintWriter out, Iterator<String> fileNameSource, String fileNameSourceName, F fluxome)
		{
		FileFormat fileFormat = getFileFormat(input);
		
		if (TextOutputFile.isValidFormat(fileFormat))
			return getMultiColOrOutputFiles(input, out, fileNameSource, fileNameSourceName, fluxome);
		
		else if (SerializedOutputFile.isValidFormat(fileFormat))
			return getMultiSerOutputFiles(input, out, fileNameSource, fileNameSourceName, fluxome);
		
		else
			throw new UnsupportedOperationException(fileFormat +" not yet supported."); 
		}

	/**
	 * Unlike getDataHeaders, Data Headers is required here, so there is no default header set. An
	 * SfoofSource pairs names from fileNameSource with the shared headers and line format, and
	 * MultiOutputFiles takes that iterator as its source of files.
	 */
	public static<F extends Fluxome> MultiOutputFiles<SerFbaOptOutputFile<F>, FbaOptimizer<F>.Results> getMultiSerOutputFiles(ManagerInput<String, String> input, PrintWriter out, Iterator<String> fileNameSource, String fileNameSourceName, F fluxome)
		{
		FileFormat fileFormat = getFileFormat(input);
		String headerString = input.getRequiredValue("Data Headers");
		FbaOptHeaderParser setFormat = new FbaOptHeaderParserV1(fluxome);
		Set<String> headers = setFormat.parse(headerString);
		
		FbaOptFileLineFormat fbaFormat = new FbaOptFileLineFormatV1(fluxome);
		Iterator<SerFbaOptOutputFile<F>> source = new SfoofSource<F>(fileNameSource, fileNameSourceName, fileFormat, headers, fbaFormat);
		
		return new MultiOutputFiles<SerFbaOptOutputFile<F>, FbaOptimizer<F>.Results>(source);
		}
	
	/**
	 * Column-oriented text counterpart of getMultiSerOutputFiles, built the same way through a
	 * CofoofSource.
	 */
	public static<F extends Fluxome> MultiOutputFiles<ColumnOrFbaOptOutputFile<F>, FbaOptimizer<F>.Results>  getMultiColOrOutputFiles(ManagerInput<String, String> input, PrintWriter out, Iterator<String> fileNameSource, String fileNameSourceName, F fluxome)
		{
		FileFormat fileFormat = getFileFormat(input);
		String columnHeaders = input.getRequiredValue("Data Headers");
		FbaOptHeaderParser setFormat = new FbaOptHeaderParserV1(fluxome);
		Set<String> headers = setFormat.parse(columnHeaders);
		
		FbaOptFileLineFormat fbaFormat = new FbaOptFileLineFormatV1(fluxome);
		Iterator<ColumnOrFbaOptOutputFile<F>> source =  new CofoofSource<F>(fileNameSource, fileNameSourceName, fileFormat, headers, fbaFormat);
		
		return new MultiOutputFiles<ColumnOrFbaOptOutputFile<F>, FbaOptimizer<F>.Results>(source);
		}
	
	/**
	 * Row-oriented text counterpart; unlike the other two multi-file builders, it takes no
	 * fileNameSourceName.
	 */
	public static<F extends Fluxome> MultiOutputFiles<RowOrFbaOptOutputFile<F>, FbaOptimizer<F>.Results> getMultiRowOrOutputFiles(ManagerInput<String, String> input, PrintWriter out, Iterator<String> fileNameSource, F fluxome)
		{
		FileFormat fileFormat = getFileFormat(input);
		String rowHeaders = input.getRequiredValue("Data Headers");
		FbaOptHeaderParser setFormat = new FbaOptHeaderParserV1(fluxome);
		Set<String> headers = setFormat.parse(rowHeaders);
		
		FbaOptFileLineFormat fbaFormat = new FbaOptFileLineFormatV1(fluxome);
		Iterator<RowOrFbaOptOutputFile<F>> source =  new RofoofSource<F>(fileNameSource, fileFormat, headers, fbaFormat);
		
		return new MultiOutputFiles<RowOrFbaOptOutputFile<F>, FbaOptimizer<F>.Results>(source);
		}
	
	/**
	 * Assigned by setInput. Until then it is null, which getProcess reports as an
	 * IllegalStateException.
	 */
	private FbaOptProcess<MixedFluxome> process;
	/**
	 * Remains null when the input names no output file; execute checks for this before closing.
	 */
	private FbaOptOutputFile<MixedFluxome> outputFile;

	public UnmodifiableSet<String> getRequiredKeys() {return requiredKeywords;}
	public UnmodifiableSet<String> getOptionalKeys() {return optionalKeywords;}
	
	public FbaOptProcess<MixedFluxome> getProcess()
		{
		if (process == null)
			throw new IllegalStateException("No manager input was provided.");
		
		return process;
		}
	
	/**
	 * Data Headers without an Output File Name is rejected, since the headers would have no file
	 * to go to. When a name is given, the format is always TEXT here rather than read from the
	 * input, so a row-oriented single-result file is opened. Returns null when no file name is
	 * present.
	 */
	private<F extends Fluxome> FbaOptOutputFile<F> getOutputFile(ManagerInput<String, String> input, PrintWriter out, F fluxome)
		{
		Util.nullCheck(fluxome);
		
		String fileName = input.getOptionalValue("Output File Name");
		String headerString = input.getOptionalValue("Data Headers");
		FbaOptOutputFile<F> outputFile = null;
			
		
		if (fileName == null && headerString != null)
			throw new FormatException("A value was provided for 'Data Headers' but no "+
										"value was provided for 'Output File Name' in '" + input.getName() +"'.");
			
		if (fileName != null)
			{
			out.print("Opening '"+ fileName +"' ... ");
			out.flush();
			
			Set<String> dataHeaders = getDataHeaders(headerString, fluxome);
			
			outputFile = getSingleResultOutputFile(fileName, FileFormat.TEXT, dataHeaders, fluxome);
			
			out.println("DONE");
			
			out.println();
			}
		
		return outputFile;
		}
	
	/**
	 * check validates the keywords before any file is read. The objective is parsed against the
	 * optimizer's own constrained fluxome, so its names match what the solver sees. The output
	 * file is opened last, after the fluxome information has been printed.
	 */
	public void setInput(ManagerInput<String, String> input, PrintWriter out)
		{
		check(input);
		
		FbaOptimizer<MixedFluxome> comp = getMixedComp(input, out);
		MixedFluxome fluxome = comp.getFluxome();
		
		process = new FbaOptProcess<MixedFluxome>(comp);
		
		LinearComb<String> obj = getObjFunc(input, out, fluxome);
		process.setObjectiveFunction(obj);
		
		OptSense optSense = getOptSense(input);
		process.setOptimizationSense(optSense);
		
		printFluxomeInfo(fluxome, out);

		outputFile = getOutputFile(input, out, fluxome);
		}
	
	/**
	 * Recognised solver, constraint and optimization failures are rethrown as
	 * ApplicationException; the finally block closes any output file whether the run succeeds or
	 * fails.
	 */
	public void execute(PrintWriter out)
		{
		OptResultsManager<MixedFluxome> resultsManager = new OptResultsManager<MixedFluxome>(process, out, outputFile);
		
		try
			{process.run(resultsManager);}
		
		catch (RuntimeException e)
			{throw interpret(e, process);}
		
		finally
			{
			// Only a file that getOutputFile actually opened is closed, because outputFile is null
			// otherwise.
			if (outputFile != null)
				closeFile(outputFile, out);
			}
		}
	}
