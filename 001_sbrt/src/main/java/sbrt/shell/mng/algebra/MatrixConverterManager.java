/*
 * Converts a column-format file of numeric maps back into a text file of linear combinations, one
 * expression per row. setInput only stores the two file names. execute opens both files, turns
 * each row into an expression built from its non-zero entries, writes it out, and then closes both
 * files. Calling execute before setInput throws IllegalStateException.
 */
package sbrt.shell.mng.algebra;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.ComiFile;
import sbrt.shell.io.OutputFile;
import sbrt.shell.io.TextOutputFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.ShellProcessManager;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.NonEmptyStringFormat;
import sbrt.shell.text.math.LinearCombFormat;
import sbrt.shell.text.math.LinearCombFormatV1;

public final class MatrixConverterManager extends AbstractProcessManager
        implements ShellProcessManager<String, String> {

    public static final UnmodifiableSet<String> requiredKeywords;
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        Set<String> requiredSet = new TreeSet<String>();
        requiredSet.add("Input File");
        requiredSet.add("Output File Name");

        requiredKeywords = new UnmodifiableSet<String>(requiredSet);

        Set<String> optionalSet = Collections.emptySet();

        optionalKeywords = new UnmodifiableSet<String>(optionalSet);
    }

    public MatrixConverterManager() {
        super();
    }

    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }

    public void setInput(ManagerInput<String, String> input, PrintWriter out) {
        super.check(input);

        inputFileName = input.getRequiredValue("Input File");
        outputFileName = input.getRequiredValue("Output File Name");
    }

    /**
     * Only inputFileName is tested, as setInput sets both names in the same call.
     */
    private void checkState() {
        if (inputFileName == null) {
            String message = "No input was provided.";
            throw new IllegalStateException(message);
        }
    }

    @Override
    public void execute(PrintWriter out) {
        checkState();

        NonEmptyStringFormat keyFormat = new NonEmptyStringFormat();
        DoubleFormat valFormat = new DoubleFormatV1();
        MapFormat<String, Double> mapFormat = new EqualsMapFormatV1<String, Double>(
                keyFormat, valFormat);
        // The same key format is used for the map keys when reading and for the variable names
        // when writing, so names pass from one file to the other in the same text form.
        LinearCombFormat<String> expFormat = new LinearCombFormatV1<String>(
                keyFormat);

        out.print("Opening '" + inputFileName + "' ... ");
        out.flush();
        ComiFile<String, Double> input = new ComiFile<String, Double>(
                inputFileName, mapFormat);
        out.println("DONE");

        out.print("Opening '" + outputFileName + "' ... ");
        out.flush();
        OutputFile<LinearComb<String>> output = new TextOutputFile<LinearComb<String>>(
                outputFileName, expFormat);
        out.println("DONE");

        out.println();

        out.print("Converting ... ");
        out.flush();
        try {
            // Rows are converted one at a time as they are read, so the whole input is never held
            // in memory, and the expressions are written in the order of the input rows.
            for (Map<String, Double> map : input) {
                LinearComb<String> expr = makeExpr(map);
                output.addData(expr);
            }
            out.println("DONE");
            out.println();
        } finally {
            // The files are closed whether or not the conversion succeeds.
            closeFile(input, out);
            closeFile(output, out);
        }
    }

    /**
     * Builds one expression from one row. For example, the row x=2.0, y=0.0, z=-1.5 gives the
     * terms 2.0 x and -1.5 z, and y is dropped because its coefficient is zero.
     */
    private LinearComb<String> makeExpr(Map<String, Double> map) {

        List<HashLinearComb.Term<String>> terms = new LinkedList<HashLinearComb.Term<String>>();

        for (Map.Entry<String, Double> entry : map.entrySet()) {
            String variable = entry.getKey();
            Double coeff = entry.getValue();

            // A zero entry means the variable plays no part in the expression, so no explicit zero
            // term is created for it.
            if (coeff == 0)
                continue;

            HashLinearComb.Term<String> term = new HashLinearComb.Term<String>(variable, coeff);
            terms.add(term);
        }

        // A row holds only coefficients, so every expression is built with a zero constant and
        // zero accuracy.
        final double constant = 0;
        final double accuracy = 0;
        return new HashLinearComb<String>(terms, constant, accuracy);
    }

    private String inputFileName;
    private String outputFileName;
}
