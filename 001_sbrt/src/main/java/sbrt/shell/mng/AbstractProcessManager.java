/*
 * Shared base for process managers whose input is string keywords mapped to string values. It
 * defines the keyword constants and provides static helpers that parse and validate individual
 * entries, echoing parsed values to a PrintWriter. runProcess runs a MonitoredProcess while a
 * daemon timer thread polls its progress every 100 ms and rewrites one console line. check first
 * rejects unknown keywords and then missing required ones, using the sets returned by the
 * subclass's getRequiredKeys and getOptionalKeys. The no-writer setInput and execute forms pass
 * DEV_NULL to the writer forms, which subclasses implement.
 */
package sbrt.shell.mng;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import sbrt.kernel.MonitoredProcess;
import sbrt.kernel.io.ResultsManager;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.DevNull;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.SbrtFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FileFormatFormat;
import sbrt.shell.text.IntegerFormatV1;
import sbrt.shell.text.LongFormatV1;
import sbrt.shell.text.PercentFormat;
import sbrt.shell.text.PercentFormatVersion1;

public abstract class AbstractProcessManager implements
	ProcessManager<String, String> {

    /**
     * Default writer for the no-writer overloads; whatever is printed to it is discarded.
     */
    public static final PrintWriter DEV_NULL = DevNull.getWriter();
    public static final PercentFormat PERCENT = new PercentFormatVersion1();

    /**
     * The keyword is {@value} .
     */
    public static final String ZERO_CUTOFF = "Zero Cutoff";

    /**
     * The keyword is {@value} .
     */
    public static final String SEED = "Seed";

    /**
     * Progress lines begin with a carriage return, so each progress print overwrites the one
     * before on the same console line.
     */
    public final static String COMPLETED = "Completed:  ";
    public final static String PERCENT_COMPLETED = "Percent completed:  ";
    public final static String ELAPSED_TIME = "Elapsed time:  ";

    // Keywords
    public static final String ALGORITHM = "Algorithm";

    /**
     * The keyword is {@value} .
     */
    public static final String ITERATIONS = "Iterations";

    /**
     * The keyword is {@value} .
     */
    public static final String OUTPUT_FILE_NAME = "Output File Name";

    public static final String INPUT_FILE_NAME_FILE = "Input File Name File";
    public static final String OUTPUT_FILE_NAME_FILE = "Output File Name File";

    /**
     * The keyword is {@value} .
     */
    public static final String DATA_HEADERS = "Data Headers";

    /**
     * The keyword is {@value} .
     */
    public static final String INPUT_FILE = "Input File";

    /**
     * The keyword is {@value} .
     */
    public static final String FILE_FORMAT = "File Format";

    /**
     * The keyword is {@value} .
     */
    public static final String OUTPUT_FILE_FORMAT = "Output File Format";

    /**
     * The keyword is {@value} .
     */
    public static final String INPUT_FILE_FORMAT = "Input File Format";

    /**
     * Both sets are built empty; check reads the subclass's getRequiredKeys and getOptionalKeys
     * methods, not these fields.
     */
    public static final UnmodifiableSet<String> requiredKeywords;
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
	Set<String> temp = Collections.emptySet();
	requiredKeywords = new UnmodifiableSet<String>(temp);
    }

    static {
	Set<String> temp = Collections.emptySet();
	optionalKeywords = new UnmodifiableSet<String>(temp);
    }

    /**
     * Reads the required OUTPUT_FILE_NAME_FILE entry; the flush makes "Opening ..." visible before
     * the open, and "DONE" prints only if getBasic returns.
     */
    public static TextInputFile<String> getFileNameSource(
	    final ManagerInput<String, String> input, final PrintWriter out) {
	String fileName = input.getRequiredValue(OUTPUT_FILE_NAME_FILE);
	out.print("Opening '" + fileName + "' ... ");
	out.flush();
	TextInputFile<String> inputFile = TextInputFile.getBasic(fileName);
	out.println("DONE");
	return inputFile;
    }

    public void check(final ManagerInput<String, String> input) {

	Set<String> temp1 = getRequiredKeys();
	Set<String> temp2 = getOptionalKeys();
	// The extra slot with load factor 1.0 lets every known key fit without a rehash, e.g. 3
	// required plus 2 optional keys gives capacity 6.
	int capacity = temp1.size() + temp2.size() + 1;

	// Keys known by this manager
	Set<String> knownKeys = new HashSet<String>(capacity, 1.0F);
	knownKeys.addAll(temp1);
	knownKeys.addAll(temp2);

	Set<String> keys = input.toMap().keySet();
	// This changes the key set of the map that toMap returned, which for MapManagerInput is a new
	// copy made on each call.
	keys.removeAll(knownKeys);

	if (!keys.isEmpty()) {
	    String name = input.getName();
	    // Only the first leftover key in set iteration order is reported, e.g. key Foo in input
	    // run1 gives "The entry 'Foo' in 'run1' is invalid for this type of process."
	    String message = "The entry '"
		    + keys.iterator().next()
		    + (name == null ? "" : "' in '" + name)
		    + "' is invalid for this type of process.";
	    throw new ApplicationException(message);
	}

	for (String k : temp1) {
	    // Throws if a required value is missing
	    input.getRequiredValue(k);
	}
    }

    public static <T> void runProcess(
	    final MonitoredProcess<T> process,
	    final ResultsManager<T> resultsManager, final PrintWriter out) {

	final long waitInterval = 100;

	// A daemon timer cannot keep the JVM alive; its first tick runs at once and later ones follow
	// every waitInterval ms.
	Timer t = new Timer(true);
	t.scheduleAtFixedRate(new TimerTask() {
	    // Starts as null so that the first tick always prints; later ticks print only when the
	    // value changes.
	    private Number previous = null;

	    @Override
	    public void run() {
		Number n = process.getProgress().getProgress();
		if (!n.equals(previous)) {
		    printProgress(n, out);
		    this.previous = n;
		}
	    }
	}, 0, waitInterval);

	try {
	    // Ends the current line so the carriage-return progress output overwrites only its own
	    // line.
	    out.println();
	    process.run(resultsManager);
	} finally {
	    stopTimer(t, waitInterval);
	    // Prints the final value because the last timer tick may have come before the process
	    // finished.
	    printProgress(process.getProgress().getProgress(), out);
	    out.println();
	    long duration = process.getProgress().getDuration();
	    out.println(ELAPSED_TIME + duration + " milliseconds");
	    out.println();
	}
    }

    /**
     * Returns quietly if rm is already closed; "DONE" prints only if close returns normally.
     */
    public static void closeRm(ResultsManager<?> rm, final PrintWriter out) {
	Util.nullCheck(out);
	if (rm.isClosed()) {
	    return;
	}
	out.print("Closing '" + rm.getName() + "' ... ");
	out.flush();
	rm.close();
	out.println("DONE");
    }

    /**
     * Returns quietly if the file is already closed, using the same print, close, "DONE" pattern
     * as closeRm.
     */
    public static void closeFile(SbrtFile file, final PrintWriter out) {
	Util.nullCheck(out);
	if (file.isClosed()) {
	    return;
	}
	out.print("Closing '" + file.getOriginalName() + "' ... ");
	out.flush();
	file.close();
	out.println("DONE");
    }

    /**
     * Timer.cancel does not stop a task that is already running, so sleeping one interval plus 10
     * ms (110 ms here) lets an in-flight tick finish before the final summary prints.
     */
    private static void stopTimer(final Timer t, final long interval) {
	t.cancel();
	try {
	    Thread.sleep(interval + 10);
	} catch (InterruptedException e) {
	    String message = "The main thread was interrupted.";
	    throw new ApplicationException(message, e);
	}
    }

    /**
     * Chooses the output by runtime type: a Double prints as a percentage, an Integer as a count,
     * and any other Number, such as a Long, throws ClassCastException naming its class.
     */
    public static void printProgress(Number progress, final PrintWriter out) {
	if (progress instanceof Double) {
	    printProgress((Double) progress, out);
	} else if (progress instanceof Integer) {
	    printProgress((Integer) progress, out);
	} else {
	    throw new ClassCastException(progress.getClass().getName());
	}
    }

    /**
     * For example, 42 prints as "\rCompleted:  42" with no line end.
     */
    public static void printProgress(final Integer progress, final PrintWriter out) {
	out.print('\r');
	out.print(COMPLETED);
	out.print(progress);
	out.flush();
    }

    public static void printProgress(final Double progress, final PrintWriter out) {
	out.print('\r');
	out.print(PERCENT_COMPLETED);
	out.print(PERCENT.format(progress));
	out.flush();
    }

    public static long parseLong(String number) {
	return new LongFormatV1().parsePrimitive(number);
    }

    public static int parseInt(String number) {
	return new IntegerFormatV1().parsePrimitive(number);
    }

    public static long getSeed(final ManagerInput<String, String> input,
	    final PrintWriter out) {
	// If no seed is given, the current time in milliseconds is returned without echoing it; a
	// given seed is parsed and echoed.
	String seedValue = input.getOptionalValue(SEED);
	if (seedValue == null) {
	    return System.currentTimeMillis();
	}
	long seed = parseLong(seedValue);
	out.println("Parsed " + SEED + ": " + seed);
	return seed;
    }

    public static int getIterations(final ManagerInput<String, String> input,
	    final PrintWriter out) {

	String x = input.getRequiredValue(ITERATIONS);
	int iterations;
	// Adds the keyword to the parse error's message; the new exception keeps only that message,
	// not the original as its cause.
	try {
	    iterations = parseInt(x);
	} catch (ApplicationException e) {
	    String message = "An error occurred while parsing the value provided for '"
		    + ITERATIONS + "'. " + e.getMessage();
	    throw new ApplicationException(message);
	}
	// Zero is accepted. A value of -5 gives "The value '-5' for the keyword 'Iterations' in
	// '<name>' is invalid."
	if (iterations < 0) {
	    String message = "The value '" + iterations + "' for the keyword '"
		    + ITERATIONS + "' in '" + input.getName()
		    + "' is invalid.";
	    throw new ApplicationException(message);
	}
	out.println("Parsed " + ITERATIONS + ": " + iterations);
	return iterations;
    }

    public static FileFormat getFileFormat(
	    final ManagerInput<String, String> input) {

	// An absent key defaults to TEXT; a key that is present with a null value reaches
	// getRequiredValue, which MapManagerInput makes throw.
	if (!input.hasValueFor(FILE_FORMAT)) {
	    return FileFormat.TEXT;
	}

	String name = input.getRequiredValue(FILE_FORMAT);

	return getFileFormat(name);
    }

    public static FileFormat getTextFileFormat(final String fileFormatString) {

	// A null name resolves to TEXT before the text-format check.
	FileFormat format = getFileFormat(fileFormatString);

	if (!TextOutputFile.isValidFormat(format)) {
	    FileFormatFormat formatter = new FileFormatFormat();
	    String message = "The file format '" + formatter.format(format)
		    + "' is not a text-based file format.";
	    throw new ApplicationException(message);
	}

	return format;
    }

    /**
     * @param input
     * @throws ApplicationException if the FileFormat is not text based.
     */
    public static FileFormat getTextFileFormat(
	    final ManagerInput<String, String> input) {

	// Optional lookup, so an absent entry becomes null and then TEXT.
	String fileFormatString = input.getOptionalValue(FILE_FORMAT);

	return getTextFileFormat(fileFormatString);
    }

    public static FileFormat getFileFormat(final String formatName) {
	if (formatName == null) {
	    return FileFormat.TEXT;
	}
	FileFormatFormat parser = new FileFormatFormat();
	return parser.parse(formatName);
    }

    /**
     * An absent entry gives 0.0 without an echo; negative, infinite and NaN values are rejected,
     * while 0.0 and -0.0 pass because -0.0 < 0 is false.
     */
    public static double getZeroCutoff(
	    final ManagerInput<String, String> input, final PrintWriter out) {
	String x = input.getOptionalValue(ZERO_CUTOFF);
	if (x == null) {
	    return 0.0;
	}
	DoubleFormat formatter = new DoubleFormatV1();
	double cutoff = formatter.parsePrimitive(x);
	if (cutoff < 0 || Double.isInfinite(cutoff) || Double.isNaN(cutoff)) {
	    String message = "The value '" + cutoff + "' for '" + ZERO_CUTOFF
		    + "' in '" + input.getName() + "' is invalid.";
	    throw new ApplicationException(message);
	}
	out.println("Parsed " + ZERO_CUTOFF + ": "
		+ formatter.format(Double.valueOf(cutoff)));
	return cutoff;
    }

    public static double getZeroCutoff(
	    final ManagerInput<String, String> input) {
	return getZeroCutoff(input, DEV_NULL);
    }

    @Override
    public void setInput(final ManagerInput<String, String> input) {
	setInput(input, DEV_NULL);
    }

    @Override
    public void execute() {
	execute(DEV_NULL);
    }
}
