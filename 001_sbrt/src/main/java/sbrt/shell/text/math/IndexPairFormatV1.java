/*
 * Formats an index pair as a bracketed, pipe-separated row and column index and parses that form
 * back, with separate pluggable formats for each index type. Parsing trims the input, checks both
 * brackets, strips them, and lets PipeListFormat split the inner text before the two parts go to
 * the row and column formats, in that order.
 */
package sbrt.shell.text.math;

import java.util.List;

import sbrt.kernel.math.algebra.IndexPair;
import sbrt.kernel.utilities.Util;
import sbrt.shell.text.FormatException;
import sbrt.shell.text.ListFormat;
import sbrt.shell.text.PipeListFormat;
import sbrt.shell.text.SimpleFormat;

//============================================================================

/**
 * A formatter for index pairs.
 * <p>
 * Index pairs are formatted as:
 * <code>[<i>row-index</i> | <i>column-index</i>]</code>
 */
public final class IndexPairFormatV1<R,C>
    implements IndexPairFormat<R,C>
{
    private final SimpleFormat<R> rowIndexFormat;
    private final SimpleFormat<C> colIndexFormat;

    /*------------------------------------------------------------------*/

    public IndexPairFormatV1(
            SimpleFormat<R> rowIndexFormat, SimpleFormat<C> columnIndexFormat)
    {
        Util.nullCheck(rowIndexFormat);
        Util.nullCheck(columnIndexFormat);
        this.rowIndexFormat = rowIndexFormat;
        colIndexFormat = columnIndexFormat;
    }

    /*------------------------------------------------------------------*/

    public SimpleFormat<R> getRowIndexFormat() {
        return rowIndexFormat; }

    public SimpleFormat<C> getColumnIndexFormat() {
        return colIndexFormat; }

    /*------------------------------------------------------------------*/

    public String formatPair(final IndexPair<? extends R,? extends C> indexPair)
    {
        // Taking IndexPair of subtypes of R and C lets this method serve pairs that format, typed
        // exactly as IndexPair<R,C>, does not accept.
        final String rowString =
            rowIndexFormat.format(indexPair.getRowIndex());
        final String colString =
            colIndexFormat.format(indexPair.getColumnIndex());

        // If the row format gives "2" and the column format gives "5", the result is "[2 | 5]".
        return "[" + rowString + " | " + colString + "]";
    }

    /*------------------------------------------------------------------*/

    public String format(final IndexPair<R,C> indexPair)
    {
        return formatPair(indexPair);
    }

    public IndexPair<R,C> parse(final String indexPair)
    {
        final String trimmed = indexPair.trim();
        // Empty or all-whitespace input is rejected first, and this message quotes the original
        // untrimmed text.
        if (trimmed.length() == 0) {
            throw new FormatException("The index pair '" + indexPair +
                    "' is invalid.");
        }
        if (!trimmed.startsWith("[")) {
            throw new FormatException("The index pair '" + trimmed +
                    "' is missing a left-hand bracket."); }
        if (!trimmed.endsWith("]")) {
            throw new FormatException("The index pair '" + trimmed +
                    "' is missing a right-hand bracket."); }

        final String sub;
        {
            // end is the index of the closing bracket, so substring keeps only the text between
            // the brackets; "[a | b]" leaves "a | b".
            final int end = trimmed.length() - 1;
            sub = trimmed.substring(1, end);
        }

        // A basic pipe list format is fetched on each parse; how it trims items or treats empty
        // ones is up to that class.
        final ListFormat<String> listFormat = PipeListFormat.getBasic();
        final List<String> indices = listFormat.parse(sub);

        final int size = indices.size();
        // Exactly two items are required, the first for the row index and the second for the
        // column index.
        if (size < 2) {
            throw new FormatException("The the index pair '" + trimmed +
                    "' contains too few parts."); }
        if (size > 2) {
            throw new FormatException("The the index pair '" + trimmed +
                    "' contains too many parts."); }

        final R rowIndex = rowIndexFormat.parse(indices.get(0));
        final C colIndex = colIndexFormat.parse(indices.get(1));

        return new IndexPair<R,C>(rowIndex, colIndex);
    }
}

//============================================================================
