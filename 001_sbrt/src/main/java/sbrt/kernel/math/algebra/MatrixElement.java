/*
 * Pairs an element value with its row and column position, where the position is kept as an
 * IndexPair. Two instances are equal only when both the value and the position match.
 */
package sbrt.kernel.math.algebra;

import sbrt.kernel.utilities.Util;

/**
 * Wraps an element with it's position in a matrix.
 * 
 * @param <R>
 * @param <C>
 * @param <E>
 */
public final class MatrixElement <R, C, E> {

    private final IndexPair<R,C> indices;
    private final E element;

    public <S extends R, T extends C, U extends E> MatrixElement ( S rowIndex, T columnIndex, U element ) {
        // Building the IndexPair here applies that class's null checks to both indices; the
        // element is then checked separately.
        indices = new IndexPair<R, C> ( rowIndex, columnIndex );
        Util.nullCheck( element );
        this.element = element;
    }

    public <U extends E> MatrixElement ( IndexPair<R,C> indices, U element ) {
        Util.nullCheck( indices );
        Util.nullCheck( element );
        this.indices = indices;
        this.element = element;
    }

    public R getRowIndex() { return indices.getRowIndex(); }
    public C getColumnIndex() { return indices.getColumnIndex(); }
    public IndexPair<R,C> getIndices() { return indices; }
    public E getElement() { return element; }

    @Override
    public boolean equals( Object obj ) {
        if(( obj == null ) || !( obj instanceof MatrixElement ))
            return false;
        final MatrixElement <?,?,?> me = (MatrixElement <?,?,?>)obj;
        if( !element.equals( me.element )) return false;
        if( !indices.equals( me.indices )) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the indices, which keeps hashing consistent with equals. Equal elements have
        // equal IndexPairs and so equal hashes, while different values at the same position merely
        // collide.
        return 37*indices.hashCode();
    }
}
