package sbrt.shell.text.math;

import java.util.Map;

import sbrt.kernel.math.algebra.IndexPair;
import sbrt.kernel.math.algebra.MatrixElement;
import sbrt.shell.text.DoubleFormatV1;
import sbrt.shell.text.EqualsMapEntryFormatV1;
import sbrt.shell.text.MapEntryFormat;
import sbrt.shell.text.SimpleFormat;

/**
 * The {@code MatrixElementFormatV1} represents a format for matrix elements.
 *
 * @param <R> The row index type.
 * @param <C> The column index type.
 */
public final class MatrixElementFormatV1<R, C> implements MatrixElementFormat<R, C, Double> {

    private final IndexPairFormatV1<R, C> indexFormat;
    private final DoubleFormatV1 elementFormat;

    /**
     * Instantiates an instance of the {@code MatrixElementFormatV1}
     *
     * @param rowIndexFormat    The row index format.
     * @param columnIndexFormat The column index format.
     */
    public MatrixElementFormatV1(SimpleFormat<R> rowIndexFormat, SimpleFormat<C> columnIndexFormat) {
        // The row and column formats are used only through this index pair format.
        this.indexFormat = new IndexPairFormatV1<>(rowIndexFormat, columnIndexFormat);
        elementFormat = new DoubleFormatV1();
    }

    public IndexPairFormatV1<R, C> getIndexFormat() {
        return indexFormat;
    }

    public DoubleFormatV1 getElementFormat() {
        return elementFormat;
    }

    public String formatElement(MatrixElement<? extends R, ? extends C, Double> element) {
        String indices = indexFormat.formatPair(element.getIndices());
        String value = elementFormat.format(element.getElement());
        // String.valueOf turns a null index string into "null" instead of failing, giving output
        // shaped like "<indices> = <value>".
        return new StringBuilder(String.valueOf(indices)).append(" = ").append(value).toString();
    }

    @Override
    public String format(MatrixElement<R, C, Double> indexPair) {
        return formatElement(indexPair);
    }

    @Override
    public MatrixElement<R, C, Double> parse(String element) {
        // A new entry format is built on each call, from the same index and element formats that
        // formatElement uses for output.
        MapEntryFormat<IndexPair<R, C>, Double> format = new EqualsMapEntryFormatV1<>(indexFormat, elementFormat);
        Map.Entry<IndexPair<R, C>, Double> entry = format.parsePair(element);
        return new MatrixElement<>(entry.getKey(), entry.getValue());
    }
}
