package sbrt.shell.proc.fba;

import java.io.PrintWriter;
import java.util.Map;

import sbrt.kernel.fba.ChemRxn;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextInputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.fba.IrrevRxnFormatV2;
import sbrt.shell.text.fba.RevRxnFormatV2;
import sbrt.shell.text.fba.RxnFormatV1;

/**
 * Translates a file of named reactions, each written with either an irreversible
 * arrow <code>--&gt;</code> or a reversible arrow <code>&lt;==&gt;</code>, into the output reaction format.
 */
public class SimpleRxnFileReader {

	/*-------------------- Objects ---------------------*/
	private final RevRxnFormatV2 inputRevFormat;
	private final IrrevRxnFormatV2 inputIrrevFormat;
	private final RxnFormatV1 outputFormat;
	private final EqualsMapEntryFormatV1<String,String> entryFormat;
	
	/*-------------------- Constructors ---------------------*/
	
	/**
	 * <p>The following formats will be used: <br>
	 * <code>inputRevFormat</code> = new <code>RevRxnFormatV2()</code>;<br>
	 * <code>inputIrrevFormat</code> = new <code>IrrevRxnFormatV2()</code>;<br>
	 * <code>outputFormat</code> = new <code>RxnFormatV1()</code>;<br>
	 * <code>entryFormat</code> = <code>EqualsMapEntryFormatV1.getBasic()</code>;<br>
	 * </p>
	 */
	public SimpleRxnFileReader() {
		inputRevFormat = new RevRxnFormatV2();
		inputIrrevFormat = new IrrevRxnFormatV2();
		outputFormat = new RxnFormatV1();
		entryFormat = EqualsMapEntryFormatV1.getBasic();
	}
	
	/*-------------------- Methods ---------------------*/
	public RevRxnFormatV2 getInputRevRxnFormat() {
		return inputRevFormat;
	}
	
	public IrrevRxnFormatV2 getInputIrrevRxnFormat() {
		return inputIrrevFormat;
	}
	
	public RxnFormatV1 getOutputRxnFormat() {
		return outputFormat;
	}
	
	/**
	 * <p>Convenient access to an instance of the format used to distinguished the name part of a rxn from the rxn part.</p>
	 * 
	 * @return the format used to distinguished the name part of a rxn from the rxn part of a 
	 * preprocessed rxn file
	 */
	public EqualsMapEntryFormatV1<String,String> getLineFormat() {
		return entryFormat;
	}
	
	/**
	 * <p>Discards any progress information.</p>
	 * @param simpleRxnFileName the simple but not necessarily chemically valid rxn file
	 * @param outputFileName the output file
	 */
	public void translate(String simpleRxnFileName, String outputFileName) {
		// Progress messages are written to DEV_NULL, so nothing is printed.
		translate(simpleRxnFileName, outputFileName, AbstractProcessManager.DEV_NULL);
	}
	
	/**
	 * <p>Prints any information to the given print writer</p>
	 * @param simpleRxnFileName
	 * @param outputFileName
	 * @param out
	 */
	public void translate(String simpleRxnFileName, String outputFileName, PrintWriter out) {
		InputFile<String> input = getInputFile(simpleRxnFileName, out);
		OutputFile<String> output = getOutputFile(outputFileName, out);
		
		// Lines are translated in input order, and the first line that fails to parse stops the
		// whole translation with an exception.
		try {
			for (String line : input) {
				translateLine(line, output);
			}
		} finally {
			// Both files are closed once translation ends, whether or not it succeeded, with the
			// input closed before the output.
			AbstractProcessManager.closeFile(input, out);
			AbstractProcessManager.closeFile(output, out);
		}
	}
	
	private void translateLine(String line, OutputFile<String> file) {
		Map.Entry<String,String> e = entryFormat.parsePair(line);
		String name = e.getKey();
		String rxnString = e.getValue();
		// The irreversible arrow is checked first, so a value that contains both arrows is parsed
		// as irreversible.
		if (rxnString.contains("-->")) {
			transIrrevRxn(name, rxnString, file);
		} else if (rxnString.contains("<==>")) {
			transRevRxn(name, rxnString, file);
		} else {
			// A line whose value has neither arrow is rejected outright rather than skipped.
			String s = "The reaction '" + rxnString + "' does not contain a recognizable arrow.";
			throw new FormatException(s);
		}
		
	}
	
	private void transRevRxn(String name, String rxnString, OutputFile<String> file) {
		ChemRxn rxn = inputRevFormat.parse(rxnString);
		// The reaction is parsed with the format that matches its arrow, then re-emitted through
		// the single output format; the name is kept unchanged.
		rxnString = outputFormat.format(rxn);
		file.addData(entryFormat.formatPair(name, rxnString));
	}
	
	private void transIrrevRxn(String name, String rxnString, OutputFile<String> file) {
		ChemRxn rxn = inputIrrevFormat.parse(rxnString);
		rxnString = outputFormat.format(rxn);
		file.addData(entryFormat.formatPair(name, rxnString));
	}
	
	private InputFile<String> getInputFile(String fileName, PrintWriter out) {
		// The flush makes "Opening ..." appear before the open is attempted; "DONE" is printed
		// only if getBasic returns normally.
		out.print("Opening '"+fileName+"' ... ");out.flush();
		InputFile<String> file = TextInputFile.getBasic(fileName);
		out.println("DONE");
		return file;
	}
	
	private OutputFile<String> getOutputFile(String fileName, PrintWriter out) {
		out.print("Opening '"+fileName+"' ... ");out.flush();
		OutputFile<String> file = TextOutputFile.getBasic(fileName);
		out.println("DONE");
		return file;
	}
}
