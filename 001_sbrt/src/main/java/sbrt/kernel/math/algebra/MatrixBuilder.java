package sbrt.kernel.math.algebra;

/**
 * Represents a matrix that can change it's value after it's been constructed.
 * The row and column indices are computed automatically, that is, by the {@link #setElement} method of new elements.
 * 
 * @param R type of the row indices.
 * @param C type of the column indices.
 * @param E type of the elements.
 */
public interface MatrixBuilder <R, C, E> extends Matrix<R, C, E> {

    /**
     * Removes the whole row indexed by. 'rowIndex'.
     * Throws a {@link NoSuchElementException} if it does not exists.
     * 
     * @param rowIndex
     */
    void removeRow ( Object rowIndex );

    /**
     * Removes the whole column indexed by.
     * Throws a {@link NoSuchElementException} if it does not exists.
     * 
     * @param columnIndex
     */
    void removeColumn ( Object columnIndex );

    /**
     * Each element in a given row-column index must be replaced by a new element in the same position with the next matrix.
     * 
     * @param matrix
     */
    void setElements ( Matrix<? extends R, ? extends C, ? extends E> matrix );

    /**
     * Sets a single element.
     * 
     * @param rowIndex Row where the value must be placed, can be any arbitrary value.
     * @param columnIndex Column where the value must be placed, can be any arbitrary value.
     * @param value
     */
    <X extends R, Y extends C, Z extends E> void setElement ( X rowIndex, Y columnIndex, Z value );
}
