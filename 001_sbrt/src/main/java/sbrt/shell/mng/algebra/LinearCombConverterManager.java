/*
 * Converts a text file of linear combinations into a column-format file of numeric maps, with one
 * row per expression. setInput only records the two file names. execute reads every expression
 * into a sparse matrix whose rows are numbered from 1 and whose columns are the variable names,
 * closes the input, and writes each matrix row to the output as a map over all columns. execute
 * throws IllegalStateException unless setInput has run first.
 */
package sbrt.shell.mng.algebra;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sbrt.kernel.math.LinearComb;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.algebra.TreeMatrix;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.io.ComoFile;
import sbrt.shell.io.InputFile;
import sbrt.shell.io.TextInputFile;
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

public final class LinearCombConverterManager extends AbstractProcessManager implements
        ShellProcessManager<String, String> {

    /**
     * These are the keys the caller must supply; setInput reads both of them through
     * getRequiredValue.
     */
    public static final UnmodifiableSet<String> requiredKeywords;
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
        Set<String> requiredSet = new TreeSet<String>();
        requiredSet.add("Input File");
        requiredSet.add("Output File Name");

        requiredKeywords = new UnmodifiableSet<String>(requiredSet);

        // No optional keys are accepted; the empty set is wrapped so that both key sets have the
        // same type.
        Set<String> optionalSet = Collections.emptySet();

        optionalKeywords = new UnmodifiableSet<String>(optionalSet);
    }

    public LinearCombConverterManager() {
        super();
    }

    public UnmodifiableSet<String> getRequiredKeys() {
        return requiredKeywords;
    }

    public UnmodifiableSet<String> getOptionalKeys() {
        return optionalKeywords;
    }

    /**
     * Only the file names are recorded here; neither file is opened until execute, so a missing
     * file shows up there.
     */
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
        LinearCombFormat<String> expFormat = new LinearCombFormatV1<String>(
                keyFormat);

        out.print("Reading '" + inputFileName + "' ... ");
        out.flush();
        InputFile<LinearComb<String>> input = new TextInputFile<LinearComb<String>>(
                inputFileName, expFormat);
        DoubleMatrix<?, String> matrix;
        // The whole matrix is built before the output is created, and the input file is closed in
        // the finally block even when parsing fails, so no output is written from a partly read
        // input.
        try {
            matrix = getMatrix(input);
        } finally {
            input.close();
        }
        out.println("DONE");

        out.print("Writing '" + outputFileName + "' ... ");
        out.flush();

        // The column set fixes the output's headers. If row 1 has the terms (x,2) and (y,3) and
        // row 2 has (y,1) and (z,4), the columns are x, y and z.
        Set<String> keys = matrix.getColumnIndices();
        ComoFile<String, Double> output = new ComoFile<String, Double>(
                outputFileName, keys, mapFormat);

        try {
            Set<?> rowIndices = matrix.getRowIndices();
            Set<String> columnIndices = matrix.getColumnIndices();
            // Rows are written in the order getRowIndices returns them, and each row's map has an
            // entry for every column, not only for the variables its expression used.
            for (Object rowIndex : rowIndices) {
                Map<String, Double> map = makeMap(matrix, columnIndices, rowIndex);
                output.addData(map);
            }
        } finally {
            // The output is closed even if writing a row fails.
            output.close();
        }
        out.println("DONE");
    }

    /**
     * Each expression read becomes one row, numbered 1, 2, 3 and so on in reading order; only the
     * terms' coefficients are copied, one matrix element per term.
     */
    private DoubleMatrix<?, String> getMatrix(
            InputFile<LinearComb<String>> input) {

        TreeMatrix<Integer, String> matrix = new TreeMatrix<Integer, String>();

        Integer rowIndex = 1;
        for (LinearComb<String> expr : input) {
            for (LinearComb.Term<String> term : expr) {
                double coeff = term.getCoefficient();
                String variable = term.getVariable();
                matrix.setElement(rowIndex, variable, coeff);
            }
            // The counter advances for every expression, so an expression with no terms still uses
            // up a row number but sets no element.
            rowIndex++;
        }

        return matrix;
    }

    /**
     * Builds one output row as a sorted map from each column name to the matrix element at
     * rowIndex; with columns x, y and z and row 2 above, it asks the matrix for (2,x), (2,y) and
     * (2,z).
     */
    private Map<String, Double> makeMap(DoubleMatrix<?, String> matrix,
            Set<String> columnIndices, Object rowIndex) {

        Map<String, Double> map = new TreeMap<String, Double>();
        for (String colIndex : columnIndices) {
            double value = matrix.getElement(rowIndex, colIndex);
            map.put(colIndex, value);
        }

        return map;
    }

    private String inputFileName;
    private String outputFileName;
}
