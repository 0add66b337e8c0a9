package sbrt.kernel.math.algebra;

import java.util.Set;

/**
 * Represents a matrix.
 * Implementations must have a well defined value for {@link #equals}, {@link #hashCode}, and {@link #toString}.
 * 
 * @param R type of the row indices.
 * @param C type of the column indices.
 * @param E type of the elements.
 */
public interface Matrix <R, C, E> {

    /**
     * Returns the element at position ('rowIndex', 'columnIndex').
     * 
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    E getElement ( Object rowIndex, Object columnIndex );

    /**
     * Returns the column indices.
     * 
     * @return
     */
    Set <C> getColumnIndices();

    /**
     * Returns the row indices.
     * 
     * @return
     */
    Set <R> getRowIndices();

    /**
     * Lets callers test an index before getElement, getRow or getColumn, which throw on unknown
     * indices in the implementations here.
     */
    boolean isRowIndex ( Object obj );

    boolean isColumnIndex( Object obj );

    /**
     * Returns the row indexed by. 'rowIndex'.
     * 
     * @param rowIndex
     * @return
     */
    Matrix<R,C,E> getRow ( Object rowIndex );

    /**
     * Returns the columns indexed by 'columnIndex'.
     * 
     * @param columnIndex
     * @return
     */
    Matrix<R,C,E> getColumn ( Object columnIndex );

    /**
     * @return Number of rows in the matrix. This must always be equal to getRowIndices.size().
     */
    int rows ();

    /**
     * @return Number of columns in the matrix. This must always be equal to getColumnIndices().size().
     */
    int columns ();

    /**
     * MatrixMultiplier and MatrixTransposer call this on their target and reject it unless it is
     * empty before they write anything.
     */
    boolean isEmpty();

    /**
     * Each row must be printed in a line (starting and ending with a line separator), elements in a row must be separated with a single space.
     * The first element in a row must not be a space or anything else.
     * 
     * @return
     */
    String toString();

    /**
     * Redeclared so the class contract for equals applies to every implementation; MatrixWrap
     * hands it on to the wrapped matrix.
     */
    boolean equals ( Object obj );

    /**
     * This is intended to provide a simple way of obtaining a hash code, which has no intention of being correct. It should only be used for quick comparisons. 
     * 
     * @return
     */
    int hashCode ();
}
