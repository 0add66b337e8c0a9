package sbrt.kernel.math.algebra;

/**
 * A class that performs matrix transposition.
 * 
 */
public class MatrixTransposer {

    /**
     * Constructs the transpose of 'matrix' and store it in 'emptyMatrix'.
     * 
     * @param matrix
     * @param emptyMatrix This has to be an empty matrix.
     */
    public <R,C,E> void transpose ( Matrix<R,C,E> matrix, MatrixBuilder<? super C, ? super R, E> emptyMatrix ) {
        // The target must be empty, so that it ends up holding only the transposed cells.
        if( !emptyMatrix.isEmpty()) throw new IllegalArgumentException( "matrix must be empty" );
        for( final C columnIndex : matrix.getColumnIndices())
            for( final R rowIndex : matrix.getRowIndices()) {
                final E value = matrix.getElement( rowIndex, columnIndex );
                // The indices are swapped, so the value at (r, c) lands at (c, r) and a 2 x 3
                // source gives a 3 x 2 result. Every cell is read, including zeros.
                emptyMatrix.setElement( columnIndex, rowIndex, value );
            }
    }
}
