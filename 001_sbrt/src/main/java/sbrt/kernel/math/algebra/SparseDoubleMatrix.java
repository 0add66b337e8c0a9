package sbrt.kernel.math.algebra;

import java.util.Set;

/**
 * A {@link DoubleMatrix} that has efficient methods for retrieving rows, columns and information about non-empty elements.
 *
 */
public interface SparseDoubleMatrix <R, C> extends DoubleMatrix<R,C> {

    /**
     * Obtain information about the column that is indexed by 'columnIndex'.
     * Must be as efficient as possible.
     * 
     * @return The set of row indices of all the non-empty elements of the column indexed by 'columnIndex'.
     * @throws NoSuchElementException if the index does not exists.
     */
    Set<R> getRowIndNzEl ( Object columnIndex );

    /**
     * Obtain information about the row that is indexed by 'rowIndex'.
     * Must be as efficient as possible.
     * 
     * @return The set of column indices of all the non-empty elements of the row indexed by 'rowIndex'.
     * @throws NoSuchElementException if the index does not exists.
     */
    Set<C> getColIndNzEl ( Object rowIndex );

    /**
     * The narrower return type lets callers such as MatrixMultiplier ask the row for getColIndNzEl
     * without a cast.
     */
    @Override
    SparseDoubleMatrix<R,C> getRow ( Object rowIndex );

    @Override
    SparseDoubleMatrix<R,C> getColumn ( Object columnIndex );
}
