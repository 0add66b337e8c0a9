package sbrt.kernel.math.algebra;

import java.util.Set;

/**
 * A decorator for a generic {@link SparseDoubleMatrix}.
 * Methods that access the wrapped object return either immutable objects or objects that wrap the internal objects. 
 * 
 */
public class SparseDoubleMatrixWrap <R, C> extends DoubleMatrixWrap<R, C> implements SparseDoubleMatrix<R, C> {

    /**
     * The same matrix given to super, held again under the sparse type so the methods below can
     * reach getRowIndNzEl and getColIndNzEl.
     */
    private final SparseDoubleMatrix<R,C> m;

    public SparseDoubleMatrixWrap ( SparseDoubleMatrix<R,C> m ) {
        super( m );
        this.m = m;
    }

    @Override
    public Set<R> getRowIndNzEl ( Object columnIndex ) { return m.getRowIndNzEl( columnIndex ); }

    @Override
    public Set<C> getColIndNzEl ( Object rowIndex ) { return m.getColIndNzEl( rowIndex ); }

    /**
     * Rows, columns and the nonzero index sets pass through without a wrapper, as the inner matrix
     * returns them.
     */
    @Override
    public SparseDoubleMatrix<R, C> getRow ( Object rowIndex ) { return m.getRow( rowIndex ); }

    @Override
    public SparseDoubleMatrix<R, C> getColumn ( Object columnIndex ) { return m.getColumn( columnIndex ); }
}
