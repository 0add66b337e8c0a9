/*
 * Forwards every Matrix call to a wrapped matrix that was passed to Util.nullCheck on
 * construction. Only the two index sets are wrapped in UnmodifiableSet, so callers cannot change
 * them through this view. All other results, including the row and column matrices, come straight
 * from the wrapped matrix.
 */
package sbrt.kernel.math.algebra;

import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.kernel.utilities.Util;

/**
 * A decorator for a generic {@link Matrix}.
 * Methods that access the wrapped object return either immutable objects or objects that wrap the internal objects. 
 * 
 */
public class MatrixWrap <R, C, E> implements Matrix<R, C, E> {

    private final Matrix<R,C,E> m;

    public MatrixWrap ( Matrix<R,C,E> m ) {
        Util.nullCheck( m );
        this.m = m;
    }

    @Override
    public E getElement ( Object rowIndex, Object columnIndex ) {
        return m.getElement( rowIndex, columnIndex );
    }

    @Override
    public UnmodifiableSet<C> getColumnIndices () {
        return new UnmodifiableSet<C>( m.getColumnIndices());
    }

    @Override
    public UnmodifiableSet<R> getRowIndices () {
        return new UnmodifiableSet<R>( m.getRowIndices());
    }

    @Override
    public boolean isRowIndex ( Object obj ) { return m.isRowIndex ( obj ); }

    @Override
    public boolean isColumnIndex ( Object obj ) { return m.isColumnIndex ( obj ); }
    
    @Override
    public Matrix<R, C, E> getRow ( Object rowIndex ) {
        // The row is returned unwrapped, exactly as the wrapped matrix hands it out; getColumn
        // behaves the same way.
        return m.getRow( rowIndex );
    }

    @Override
    public Matrix<R, C, E> getColumn ( Object columnIndex ) {
        return m.getColumn( columnIndex );
    }

    @Override
    public  int rows () { return m.rows (); }

    @Override
    public  int columns () { return m.columns (); }

    @Override
    public boolean isEmpty() { return m.isEmpty(); }

    @Override
    public String toString() { return m.toString(); }
    
    /**
     * Equality and hashing are those of the wrapped matrix, which is compared against obj
     * directly, so the two stay consistent with each other.
     */
    @Override
    public boolean equals( Object obj ) { return m.equals( obj ); }

    @Override
    public int hashCode() { return m.hashCode(); }
}
