/*
 * Stores a sparse double matrix twice: once as a sorted map from row to non-zero column values,
 * and once as a mirrored map from column to non-zero row values. This makes both row and column
 * queries direct lookups. setElement, removeRow and removeColumn update both maps together, so an
 * entry (r, c) appears in one map exactly when it appears in the other with the same value. The
 * outer key sets of the two maps are the row and column index sets. These keys are added even for
 * zero values, so reading an unstored cell gives 0.0.
 */
package sbrt.kernel.math.algebra;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.TreeSet;

import sbrt.kernel.utilities.Util;

/**
 * A sparse dictionary matrix implementation.
 * Structure is implemented using nested {@link TreeMap}s, hence, it has very good random access time
 * ( O(log(n)) on average).
 * 
 */
public class TreeMatrix <R extends Comparable<? super R>, C extends Comparable<? super C>> extends AbstractSmdMatrix<R,C> {

    /**
     * Maps each column index to the rows holding a non-zero value in it. Its key set is the
     * matrix's column index set.
     */
    private final Map<C, Map<R,Double>> columnToRow;
    /**
     * Maps each row index to its non-zero column values, mirroring columnToRow entry for entry.
     */
    private final Map<R, Map<C,Double>> rowToColumn;

    public TreeMatrix () {
        columnToRow = new TreeMap<C, Map<R,Double>>();
        rowToColumn = new TreeMap<R, Map<C,Double>>();
    }

    @Override
    public <X extends R, Y extends C, Z extends Double>
    void setElement ( X rowIndex, Y columnIndex, Z value ) {
        Util.nullCheck( rowIndex );
        Util.nullCheck( columnIndex );
        Util.nullCheck( value );
        // Both outer entries are created before the value is examined, so even a zero registers
        // its row and its column.
        Map<R, Double> rowIndices = columnToRow.get( columnIndex );
        if( rowIndices == null ) {
            rowIndices = new TreeMap<R,Double>();
            columnToRow.put( columnIndex, rowIndices );
        }
        Map<C,Double> columnIndices = rowToColumn.get( rowIndex );
        if( columnIndices == null ) {
            columnIndices = new TreeMap<C,Double>();
            rowToColumn.put( rowIndex, columnIndices );
        }
        // Double.MIN_VALUE is the smallest positive double, so only 0.0 or -0.0 qualifies. Such a
        // value clears the entry from both maps together.
        if( Math.abs( value ) < Double.MIN_VALUE ) {
            rowIndices.remove( rowIndex ); // Store only non-zero values.
            columnIndices.remove( columnIndex );
        }
        else {
            rowIndices.put( rowIndex, value );
            columnIndices.put( columnIndex, value );
        }
    }

    @Override
    public boolean isRowIndex ( Object obj ) { return rowToColumn.containsKey( obj ); }

    @Override
    public boolean isColumnIndex ( Object obj ) { return columnToRow.containsKey( obj ); }

    @Override
    @SuppressWarnings("unchecked")
    public TreeMatrix<R,C> getRow ( Object rowIndex ) {
        if( !isRowIndex( rowIndex )) 
            throw( new NoSuchElementException( "The row index '" + rowIndex + "' does not exist." ));
        final TreeMatrix<R,C> m = new TreeMatrix<R,C>();
        final Double zero = Double.valueOf( 0.0 );
        // Writing zeros for every column first gives the copy this matrix's full column index set.
        // A row with one non-zero in a 4-column matrix therefore still comes back as 1x4.
        for( final C columnIndex : columnToRow.keySet())
            m.setElement( (R)rowIndex, columnIndex, zero );
        for( Map.Entry<C, Double> e: rowToColumn.get( rowIndex ).entrySet())
            m.setElement( (R)rowIndex, e.getKey(), e.getValue() );
        return m;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TreeMatrix<R,C> getColumn ( Object columnIndex ) {
        if( !isColumnIndex( columnIndex )) 
            throw( new NoSuchElementException( "The column index '" + columnIndex + "' does not exist." ));
        final TreeMatrix<R,C> m = new TreeMatrix<R,C>();
        final Double zero = Double.valueOf( 0.0 );
        // Writing zeros for every row first gives the copy the full row index set, so its rows()
        // matches this matrix's.
        for( final R rowIndex : rowToColumn.keySet())
            m.setElement( rowIndex, (C)columnIndex, zero );
        for( Map.Entry<R, Double> e: columnToRow.get( columnIndex ).entrySet())
            m.setElement( e.getKey(), (C)columnIndex, e.getValue() );
        return m;
    }

    @Override
    public void removeRow ( Object rowIndex ) {
        final Map<C,Double> columnIndices = rowToColumn.get( rowIndex );
        // A missing row raises NoSuchElementException.
        if( columnIndices == null )
            throw( new NoSuchElementException( "The row index '" + rowIndex + "' does not exist." ));
        // Only the columns where this row holds a value need updating, since other column maps
        // have no key for it. The column indices themselves remain.
        for( final C columnIndex : columnIndices.keySet()) {
            final Map<R,Double> rowIndices = columnToRow.get( columnIndex );
            rowIndices.remove( rowIndex );
        }
        rowToColumn.remove( rowIndex );
    }

    @Override
    public void removeColumn ( Object columnIndex ) {
        final Map<R,Double> rowIndices = columnToRow.get( columnIndex );
        if( rowIndices == null )
            throw( new NoSuchElementException( "The column index '" + columnIndex + "' does not exist." ));
        // Mirrors removeRow: each affected row keeps its index even if its map is left empty.
        for( final R rowIndex : rowIndices.keySet()) {
            final Map<C,Double> columnIndices = rowToColumn.get( rowIndex );
            columnIndices.remove( columnIndex );
        }
        columnToRow.remove( columnIndex );
    }

    @Override
    public Double getElement ( Object rowIndex, Object columnIndex ) {
        // The column is checked first, then the row; either unknown index raises
        // IllegalArgumentException.
        final Map<R, Double> rowIndices = columnToRow.get( columnIndex );
        if( rowIndices == null )
            throw( new IllegalArgumentException( "The column index '" + columnIndex + "' does not exist." ));
        if( !isRowIndex( rowIndex )) 
            throw( new IllegalArgumentException( "The row index '" + rowIndex + "' does not exist." ));
        final Double value = rowIndices.get( rowIndex );
        return value == null? 0.0: value;
    }

    @Override
    public TreeSet<C> getColumnIndices () {
        // Copies the keys into a new TreeSet, so callers can change the result without touching
        // the matrix.
        final TreeSet<C> s = new TreeSet <C>();
        s.addAll( columnToRow.keySet());
        return s;
    }

    @Override
    public TreeSet<R> getRowIndices () {
        final TreeSet<R> s = new TreeSet <R>();
        s.addAll( rowToColumn.keySet());
        return s;
    }

    @Override
    public TreeSet<R> getRowIndNzEl ( Object columnIndex ) {
        // A direct lookup in the mirrored map, so the cost depends on that column's non-zeros
        // rather than on the number of rows.
        final Map<R, Double> rowIndices = columnToRow.get( columnIndex );
        if( rowIndices == null )
            throw( new NoSuchElementException( "The column index '" + columnIndex + "' does not exist." ));
        final TreeSet<R> s = new TreeSet <R>();
        s.addAll( rowIndices.keySet());
        return s;
    }

    @Override
    public TreeSet<C> getColIndNzEl ( Object rowIndex ) {
        final Map<C, Double> columnIndices = rowToColumn.get( rowIndex );
        if( columnIndices == null )
            throw( new NoSuchElementException( "The row index '" + rowIndex + "' does not exist." ));
        final TreeSet<C> s = new TreeSet <C>();
        s.addAll( columnIndices.keySet());
        return s;
    }

    @Override
    public int rows () { return rowToColumn.size(); }

    @Override
    public int columns () { return columnToRow.size(); }

    /**
     * Combines the hashes of both maps with XOR.
     */
    @Override
    public int hashCode() { return rowToColumn.hashCode() ^ columnToRow.hashCode(); }
    
}
