/*
 * Multiplies two sparse double matrices into an empty builder. For each row index of the first
 * matrix and each column index of the second, it takes the dot product of that row and column. Row
 * and column vectors are fetched through getRow and getColumn. The dot product walks only the row
 * vector's non-zero entries.
 */
package sbrt.kernel.math.algebra;

import java.util.Set;

public class MatrixMultiplier {

    /**
     * Multiply 'matrixA' by 'matrixB' and puts the result in 'product'.
     * 
     * @param matrixA
     * @param matrixB
     * @param product This has to be an empty matrix.
     * 
     * @throws IllegalArgumentException if 'product' is not empty or 'matrixA' multiplication by 'matrixB' is not defined.
     */
    public <R,C,T>
    void multiply( SparseDoubleMatrix<R,C> matrixA, SparseDoubleMatrix<C,T> matrixB, DoubleMatrixBuilder<R,T> product ) {
        
        // An empty product guarantees that every result cell comes only from this multiplication.
        if( !product.isEmpty()) throw new IllegalArgumentException( "matrix must be empty" );
        
        if( matrixA.columns() != matrixB.rows()) {
            final String s = matrixA.rows() + "x" + matrixA.columns() + " * " + matrixB.rows() + "x" + matrixB.columns() + " is undefined";
            throw( new IllegalArgumentException( s ));
        }
        
        // Equal counts are not enough. The dot product looks up the second matrix using the first
        // matrix's column indices, so the two index sets themselves must be equal.
        if( !matrixB.getRowIndices().equals( matrixA.getColumnIndices()))
            throw( new IllegalArgumentException( "row indices in matrix 'm' do not match the column indices in this matrix" ));
        
        final Set<T> mColumnIndices = matrixB.getColumnIndices();
        for( final R rowIndex : matrixA.getRowIndices()) {
            final SparseDoubleMatrix<R,C> row = matrixA.getRow( rowIndex );
            for( final T columnIndex : mColumnIndices ) {
                final DoubleMatrix<C,T> column = (DoubleMatrix<C,T>)matrixB.getColumn( columnIndex );
                final double dotProd = getRowColumnProduct( row, column );
                // Every row and column pair is written to the product, including pairs whose dot
                // product is 0.0.
                product.setElement( rowIndex, columnIndex, dotProd );
            }
        }
    }
    
    /**
     * Expects a 1 x n row and an n x 1 column of the kind getRow and getColumn return. Any other
     * shape raises IllegalArgumentException.
     */
    private <R,C,T> double getRowColumnProduct( SparseDoubleMatrix<R,C> rowVector, DoubleMatrix<C,T> columnVector ) {
        if( rowVector.rows() != 1 ) {
            final String s = "The provided row vector has more than one row. It's size is "
                    + rowVector.rows() + " x " + rowVector.columns();
            throw new IllegalArgumentException( s );
        }
        if( columnVector.columns() != 1 ) {
            final String s = "The provided column vector has more than one column. It's size is "
                    + columnVector.rows() + " x " + columnVector.columns();
            throw new IllegalArgumentException( s );
        }
        if( rowVector.columns() != columnVector.rows() ) {
            final String s = rowVector.rows() + " x " + rowVector.columns() + " * " 
                    + columnVector.rows() + " x " + columnVector.columns() + " is undefined";
            throw new IllegalArgumentException( s );
        }
        final R rowIndex = rowVector.getRowIndices().iterator().next();
        final T cIndex = columnVector.getColumnIndices().iterator().next();
        // Only the row's non-zero columns contribute. For example, row [2, 0, 3] with column [1,
        // 5, 4] sums 2*1 + 3*4 = 14 and never reads the middle term.
        final Set<? extends C> cols = rowVector.getColIndNzEl( rowIndex );
        double sum = 0.0;
        for( final C columnIndex : cols ) {
            final double element1 = rowVector.getElement( rowIndex, columnIndex );
            final double element2 = columnVector.getElement( columnIndex, cIndex );
            sum += element1 * element2;
        }
        return sum;
    }

}
