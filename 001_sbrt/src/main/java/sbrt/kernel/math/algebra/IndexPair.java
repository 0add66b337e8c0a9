/*
 * Holds an immutable pair of a row index and a column index that can serve as a map or set key.
 * Equality and hashing depend only on the two indices.
 */
package sbrt.kernel.math.algebra;

import sbrt.kernel.utilities.Util;

/**
 * Wraps a row and column index.
 * 
 */
public final class IndexPair <R, C> {

    private final R rowIndex;
    private final C columnIndex;

    /**
     * The bounded type parameters let any subtype of R and C be stored. Both arguments are passed
     * to Util.nullCheck before being assigned.
     */
    public <S extends R, T extends C> IndexPair ( S rowIndex, T columnIndex ) {
        Util.nullCheck( rowIndex );
        Util.nullCheck( columnIndex );
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    public R getRowIndex() { return rowIndex; }
    public C getColumnIndex() { return columnIndex; }

    @Override
    public int hashCode() {
        // XOR of the two hashes is symmetric, so the pairs (a, b) and (b, a) share a hash code;
        // equals still tells them apart.
        return rowIndex.hashCode() ^ columnIndex.hashCode();
    }

    @Override
    public boolean equals( Object obj ) {
        if( obj == this ) return true;
        if(( obj == null ) || !( obj instanceof IndexPair ))
            return false;
        final IndexPair <?,?> ip = (IndexPair <?,?>)obj;
        if( !rowIndex.equals( ip.rowIndex )) return false;
        if( !columnIndex.equals( ip.columnIndex )) return false;
        return true;
    }
}
