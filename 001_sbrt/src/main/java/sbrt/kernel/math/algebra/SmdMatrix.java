package sbrt.kernel.math.algebra;

/**
 * A sparse matrix with read/add/delete operations support.
 * 
 */
public interface SmdMatrix <R, C> extends DoubleMatrixBuilder<R,C>, SparseDoubleMatrix<R,C> {

    /**
     * Copies 'matrix' into this matrix.
     * This is supposed to be faster than {@link #setElement}.
     * 
     * @param matrix
     */
    void setElements(SparseDoubleMatrix<? extends R,? extends C> matrix);
}
