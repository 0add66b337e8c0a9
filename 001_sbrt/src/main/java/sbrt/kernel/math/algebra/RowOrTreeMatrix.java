/*
 * Stores a sparse double matrix as a sorted map from each row index to a sorted map of that row's
 * non-zero entries, plus a separate sorted set of all column indices. setElement registers indices
 * even when the value is zero, so a row or column can exist with no stored entries, and reading
 * such a cell yields 0.0. Row lookups are direct, while column-oriented queries must scan every
 * row. getRow and getColumn return new matrices that keep the full column or row index set.
 */
package sbrt.kernel.math.algebra;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sbrt.kernel.utilities.Util;

/**
 * A row-based sparse dictionary matrix implementation.
 * Structure is implemented using nested {@link TreeMap}s, hence, it has very good random access time
 * ( O(log(n)) on average).
 * 
 */
public class RowOrTreeMatrix <R extends Comparable<? super R>, C extends Comparable<? super C>> extends AbstractSmdMatrix<R,C> {

    /**
     * Maps each row index to its non-zero column values. A row holding only zeros maps to an empty
     * inner map.
     */
    private final Map<R, Map<C,Double>> rowToColumn;
    /**
     * Kept separately because a column that holds only zeros cannot be recovered from the inner
     * maps.
     */
    private final Set<C> columnIndices;

    public RowOrTreeMatrix () {
        rowToColumn = new TreeMap<R, Map<C,Double>>();
        columnIndices = new TreeSet<C>();
    }

    @Override
    public <X extends R, Y extends C, Z extends Double>
    void setElement ( X rowIndex, Y columnIndex, Z value ) {
        Util.nullCheck( rowIndex );
        Util.nullCheck( columnIndex );
        Util.nullCheck( value );
        Map<C, Double> columnValues = rowToColumn.get( rowIndex );
        if( columnValues == null ) {
            columnValues = new TreeMap<C,Double>();
            rowToColumn.put( rowIndex, columnValues );
        }
        // Double.MIN_VALUE is the smallest positive double, so only 0.0 or -0.0 falls below it.
        // Such a value deletes any stored entry instead of storing a zero.
        if( Math.abs( value ) < Double.MIN_VALUE ) columnValues.remove( columnIndex ); // Store only non-zero values.
        else columnValues.put( columnIndex, value );
        // The column index is recorded even for a zero, so setting (r, c, 0.0) still makes both r
        // and c valid indices.
        columnIndices.add( columnIndex );
    }

    @Override
    public boolean isRowIndex ( Object obj ) { return rowToColumn.containsKey( obj ); }

    @Override
    public boolean isColumnIndex ( Object obj ) { return columnIndices.contains( obj ); }

    @Override
    @SuppressWarnings("unchecked")
    public RowOrTreeMatrix<R,C> getRow ( Object rowIndex ) {
        if( !isRowIndex( rowIndex )) 
            throw( new NoSuchElementException( "The row index '" + rowIndex + "' does not exist." ));
        final RowOrTreeMatrix<R,C> m = new RowOrTreeMatrix<R,C>();
        final Double zero = Double.valueOf( 0.0 );
        // Writing zeros first gives the copy the same column index set as this matrix, so its
        // columns() matches. For example, a 2x3 matrix yields a 1x3 row even when that row holds a
        // single non-zero.
        for( final C columnIndex : columnIndices )
            m.setElement( (R)rowIndex, columnIndex, zero );
        for( Map.Entry<C, Double> e: rowToColumn.get( rowIndex ).entrySet())
            m.setElement( (R)rowIndex, e.getKey(), e.getValue() );
        return m;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RowOrTreeMatrix<R,C> getColumn ( Object columnIndex ) {
        if( !isColumnIndex( columnIndex )) 
            throw( new NoSuchElementException( "The column index '" + columnIndex + "' does not exist." ));
        final RowOrTreeMatrix<R,C> m = new RowOrTreeMatrix<R,C>();
        final Double zero = Double.valueOf( 0.0 );
        for( Map.Entry<R, Map<C, Double>> e: rowToColumn.entrySet()) {
            final R rowIndex = e.getKey();
            final Double value = e.getValue().get( columnIndex );
            // A zero is still written so the copy gets every row index, which keeps its rows()
            // equal to this matrix's.
            if( value == null ) m.setElement( rowIndex, (C)columnIndex, zero );
            else m.setElement( rowIndex, (C)columnIndex, value );
        }
        return m;
    }

    @Override
    public void removeRow ( Object rowIndex ) {
        // Only the row entry is dropped; columnIndices is left alone, so the column count does not
        // change.
        rowToColumn.remove( rowIndex );
    }

    @Override
    public void removeColumn ( Object columnIndex ) {
        // By removing an element from each row, you can remove the column.
        for( final Map<C,Double> columnValues : rowToColumn.values())
            columnValues.remove( columnIndex );
        // Rows remain even if this leaves their inner maps empty.
        columnIndices.remove( columnIndex );
    }

    @Override
    public Double getElement ( Object rowIndex, Object columnIndex ) {
        final Map<C, Double> columnValues = rowToColumn.get( rowIndex );
        // An unknown row or column raises IllegalArgumentException, with the row checked first. A
        // known cell with no stored entry reads as 0.0.
        if( columnValues == null )
            throw( new IllegalArgumentException( "The row index '" + rowIndex + "' does not exist." ));
        if( !isColumnIndex( columnIndex ))
            throw( new IllegalArgumentException( "The column index '" + columnIndex + "' does not exist." ));
        final Double value = columnValues.get( columnIndex );
        return value == null? 0.0: value;
    }

    @Override
    public TreeSet<C> getColumnIndices () {
        // Returns a copy, so callers cannot alter the internal set.
        return new TreeSet<C>( columnIndices );
    }

    @Override
    public TreeSet<R> getRowIndices () {
        return new TreeSet<R>( rowToColumn.keySet());
    }

    @Override
    public TreeSet<R> getRowIndNzEl ( Object columnIndex ) {
        if( !columnIndices.contains( columnIndex )) 
            throw( new NoSuchElementException( "The column index '" + columnIndex + "' does not exist." ));
        final TreeSet<R> rowIndices = new TreeSet<R>();
        // Scans every row because there is no column-to-row map. Since zeros are never stored,
        // containsKey holds only for non-zero entries.
        for( Map.Entry<R, Map<C, Double>> e: rowToColumn.entrySet())
            if( e.getValue().containsKey( columnIndex )) rowIndices.add( e.getKey());
        return rowIndices;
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
    public int columns () { return columnIndices.size(); }

    /**
     * Hashes only the entry maps; the column index set does not take part.
     */
    @Override
    public int hashCode() { return rowToColumn.hashCode(); }
}
