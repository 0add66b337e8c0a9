package sbrt.shell.proc.fba;

import java.util.Iterator;
import java.util.List;

import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.algebra.HashMatrix;
import sbrt.shell.io.InputFile;
import sbrt.shell.text.DoubleFormat;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.IntegerFormat;
import sbrt.shell.text.IntegerFormatV1;
import sbrt.shell.text.ListFormat;
import sbrt.shell.text.WhitespaceListFormat;

/**
 * Reads a Metatool output file.  Each elementary mode is read into a matrix
 * row given the specified ordering of reactions.
 */
public class MetatoolOutputReader {

    // Begins the elementary modes section
    private static final String ELEMENTARY_MODES = "ELEMENTARY MODES";

    // Precedes the elementary mode rows and gives their count
    private static final String MATRIX_DIM = "matrix dimension r";

    // This formats strings into integers
    private final IntegerFormat intParser;

    // This formats strings into doubles
    private final DoubleFormat numParser;
    /**
     * A mode row is read as whitespace-separated doubles parsed by numParser.
     */
    private final ListFormat<Double> lineParser;

    // The name of the file we're reading from
    private String fileName;

    public MetatoolOutputReader() {
        this.intParser = new IntegerFormatV1();
        this.numParser = new DoubleFormatV1();
        this.lineParser = new WhitespaceListFormat<Double>(numParser);
    }

    /**
     * Reads the specified Metatool output file.  The rows of the matrix are
     * labeled r0, r1, ... and the columns with the specified reaction names.
     * Precondition: file is not null
     */
    public DoubleMatrix<String, String> getElementaryModes(InputFile<String> file,
                                                           List<String> orderedRxnNames) {
        // The name is kept only for the error message text.
        fileName = file.getCanonicalName();

        // The elementary modes section has a matrix dimension r [#modes] [#rxns] [#mets] line
        // followed by the modes
        // Parse the matrix dim and the elementary modes section from the file
        boolean modesSection = false;
        int rows = -1;
        Iterator<String> i = file.iterator();
        String line;
        while (true) {
            // Fail if no more lines
            if (!i.hasNext()) {
                // Reaching the end of the file without a dimension line is a format error.
                error();
            }
            line = i.next();
            // Check if we are in the elementary modes section
            if (line.startsWith(ELEMENTARY_MODES)) {
                // The marker must begin a line. A dimension line that comes before it is ignored.
                modesSection = true;
            }
            // Check if we're in the elementary modes section and
            // we found the matrix dimensions.  If so, parse out the
            // number of elementary modes
            if (modesSection && line.contains(MATRIX_DIM)) {
                // The phrase is removed and the rest is trimmed. The rest of the line must split on
                // whitespace into exactly three parts.
                line = line.replace(MATRIX_DIM, "").trim();
                break;
            }
        }

        // Split the line into [#modes] [#rxns] [#mets]
        String[] parts = line.split("\\s+");
        if (parts.length != 3) {
            error();
        }
        // Only the mode count is used. The reaction count is not compared with orderedRxnNames,
        // but the per-row length check catches a mismatch.
        rows = intParser.parsePrimitive(parts[0]);

        // Parse each row
        return parseMatrix(rows, i, orderedRxnNames);
    }

    // Parses the specified number of elementary mode rows from the unread lines
    private DoubleMatrix<String, String> parseMatrix(int rows,
                                                     Iterator<String> i, List<String> rxnNames) {
        HashMatrix<String, String> m = new HashMatrix<String, String>();
        // Rows are labeled r0 to r(rows-1). A count of zero or less gives an empty matrix.
        for (int r = 0; r < rows; r++) {
            // Fail if no more lines
            if (!i.hasNext()) {
                error();
            }

            // Parse the row data
            List<Double> elements = lineParser.parse(i.next());

            // Line iterators for the rxns and data
            Iterator<String> j = rxnNames.iterator();
            Iterator<Double> k = elements.iterator();

            // Parse each element and add it to the matrix
            String rowIndex = "r" + r;
            // The i-th value is paired with the i-th name, so orderedRxnNames must follow the
            // column order in the file.
            while (j.hasNext() && k.hasNext()) {
                String name = j.next();
                Double value = k.next();
                m.setElement(rowIndex, name, value);
            }
            // Make sure the two lists were the same size
            if (j.hasNext() || k.hasNext()) {
                // A row with more or fewer values than there are reaction names fails here.
                error();
            }
        }

        // Return the matrix
        return m;
    }

    // Throws a format exception
    private void error() {
        String s = "The Metatool output file '" +
                fileName + "' could not be parsed.";
        throw new FormatException(s);
    }
}
