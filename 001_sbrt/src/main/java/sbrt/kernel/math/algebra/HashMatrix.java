package sbrt.kernel.math.algebra;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;

import sbrt.kernel.utilities.Util;

/**
 * A sparse, arbitrarily sized, mutable matrix backed by a hash map.
 * 
 *
 *@param <R> the type of the row indices. 
 *@param <C> the type of the column indices. 
 */
public class HashMatrix<R,C> extends AbstractSmdMatrix<R,C> {
	/**
	 * Both maps hold the same entries, one keyed by column and one by row, and every write updates
	 * both. An index stays registered as a key even when its inner map is empty.
	 */
	private final Map<C, Map<R, Double>> columnToRow;
	private final Map<R, Map<C, Double>> rowToColumn;
	
	/**
	 * Constructs a matrix that can hold any number of rows/columns. The row/column indices can be of any type with the 
	 * only criterion being that they implement .equals(Object). It is common practive that the .equals(Object) method 
	 * and the .hashCode() method play nicely so that they can be retrieved from data structures efficiently.
	 */
	public HashMatrix() {
		columnToRow = new LinkedHashMap<C, Map<R, Double>>();
		rowToColumn = new LinkedHashMap<R, Map<C, Double>>();
	}
	/**
	 * Constructs a matrix that can hold any number of rows/columns. The row/column indices can be of any known type with 
	 * the criterion being that they implement .equals(Object). It is common practive that the .equals(Object) method 
	 * and the .hashCode() method play nicely so that they can be retrieved from data structures efficiently.
	 *
	 * @param initialRowCapacity The estimated expected number of rows to have.
	 * @param initialColumnCapacity The estimated expected number of columns to have.
	 * @param loadFactor The load factor of the internal row-wise and column-wise maps.
	 */
	public HashMatrix(int initialRowCapacity, int initialColumnCapacity, float loadFactor) {
		columnToRow = new LinkedHashMap<C, Map<R, Double>>(initialColumnCapacity, loadFactor);
		rowToColumn = new LinkedHashMap<R, Map<C, Double>>(initialRowCapacity, loadFactor);
	}
	@Override
	public <X extends R, Y extends C, Z extends Double> void setElement(X rowIndex, Y columnIndex, Z value) {
		Util.nullCheck(rowIndex);
		Util.nullCheck(columnIndex);
		Util.nullCheck(value);
		
		Map<R, Double> rowIndices = columnToRow.get(columnIndex);
		if(rowIndices == null) {
			rowIndices = new LinkedHashMap<R, Double>();
			columnToRow.put(columnIndex, rowIndices);
		}
		Map<C, Double> columnIndices = rowToColumn.get(rowIndex);
		if(columnIndices == null) {
			columnIndices = new LinkedHashMap<C, Double>();
			rowToColumn.put(rowIndex, columnIndices);
		}
		// Only 0.0 and -0.0 satisfy this test, so zeros are never stored. Setting a zero still
		// registers both indices, which is how getRow and getColumn create empty indices.
		if(Math.abs(value) < Double.MIN_VALUE) {
			rowIndices.remove(rowIndex);
			columnIndices.remove(columnIndex);
		} else {
			rowIndices.put(rowIndex, value);
			columnIndices.put(columnIndex, value);
		}
	}
	@Override
	public boolean isRowIndex(Object obj) {
		return rowToColumn.containsKey(obj);
	}

	@Override
	public boolean isColumnIndex(Object obj) {
		return columnToRow.containsKey(obj);
	}
	
	/**
	 * Constructs a matrix holding only a single row of this matrix. Every column index of this matrix is present,
	 * with the elements not stored in the row set to zero.
	 * 
	 * @param rowIndex A row index in the given matrix whose row is to have its elements extracted.
	 * 
	 * @return A matrix with the same values as the row in the given <code>rowIndex</code> and same column indices as 
	 * 		this matrix.
	 */
	public HashMatrix<R,C> getRow(Object rowIndex) {
		if(!isRowIndex(rowIndex)) {
			throw new NoSuchElementException("The row index '"+rowIndex+"' does not exist.");
		}
		// Every column of this matrix is first set to zero, which registers all its column indices
		// in the result. The row's stored values are then copied over those zeros.
		HashMatrix<R,C> m = new HashMatrix<R,C>(2, columns()+1, 1);
		for(C columnIndex: columnToRow.keySet()) {
			m.setElement((R) rowIndex, columnIndex, 0.);
		}
		for(Entry<C, Double> e: rowToColumn.get(rowIndex).entrySet()) {
			m.setElement((R) rowIndex, e.getKey(), e.getValue());
		}
		return m;
	}
	public HashMatrix<R,C> getColumn(Object columnIndex) {
		if(!isColumnIndex(columnIndex)) {
			throw new NoSuchElementException("The column index '"+columnIndex+"' does not exist.");
		}
		// Every row index is registered in the result, mirroring getRow.
		HashMatrix<R,C> m = new HashMatrix<R,C>(rows()+1, 2, 1);
		for(R rowIndex: rowToColumn.keySet()) {
			m.setElement(rowIndex, (C) columnIndex, 0.);
		}
		for(Entry<R, Double> e: columnToRow.get(columnIndex).entrySet()) {
			m.setElement(e.getKey(), (C) columnIndex, e.getValue());
		}
		return m;
	}
	
	@Override
	public void removeRow(Object rowIndex) {
		Map<C, Double> columnIndices = rowToColumn.get(rowIndex);
		if(columnIndices == null) throw new NoSuchElementException("The row index '"+rowIndex+"' does not exist.");
		
		// The row is removed from each column's map, but a column left empty stays a column index.
		for(C columnIndex: rowToColumn.get(rowIndex).keySet()) {
			Map<R, Double> rowIndices = columnToRow.get(columnIndex);
			rowIndices.remove(rowIndex);
		}
		rowToColumn.remove(rowIndex);
	}
	@Override
	public void removeColumn(Object columnIndex) {
		Map<R, Double> rowIndices = columnToRow.get(columnIndex);
		if(rowIndices == null) {
			throw new NoSuchElementException("The column index '"+columnIndex+"' does not exist.");
		}
		
		// Each affected row loses this column, but a row left empty stays a row index.
		for(R rowIndex: rowIndices.keySet()) {
			Map<C, Double> columnIndices = rowToColumn.get(rowIndex);
			columnIndices.remove(columnIndex);
		}
		columnToRow.remove(columnIndex);
	}

	@Override
	public Double getElement(Object rowIndex, Object columnIndex) {
		Map<R, Double> rowIndices = columnToRow.get(columnIndex);
		if(rowIndices == null) {
			throw new IllegalArgumentException("The column index '"+columnIndex+"' does not exist.");
		}
		if(!isRowIndex(rowIndex)) {
			throw new IllegalArgumentException("The row index '"+rowIndex+"' does not exist.");
		}
		Double value = rowIndices.get(rowIndex);
		
		// An element that was never stored reads as 0, but only when both indices exist. Unlike
		// the lookups above, an unknown index here throws IllegalArgumentException.
		return value == null ? 0 : value;
	}
	
	@Override
	public Set<C> getColumnIndices() {
		Set<C> indices = new LinkedHashSet<C>(columnToRow.size()+1, 1);
		indices.addAll(columnToRow.keySet());
		
		return indices;
	}
	
	@Override
	public Set<R> getRowIndices() {
		Set<R> indices = new LinkedHashSet<R>(rowToColumn.size()+1, 1);
		indices.addAll(rowToColumn.keySet());
		
		return indices;
	}
	
	@Override
	public Set<R> getRowIndNzEl(Object columnIndex) {
		Map<R, Double> rowIndices = columnToRow.get(columnIndex);
		if(rowIndices == null) {
			throw new NoSuchElementException("The column index '"+columnIndex+"' does not exist.");
		}
		Set<R> indices = new LinkedHashSet<R>(rowIndices.size()+1,1);
		indices.addAll(rowIndices.keySet());
		
		return indices;
	}
	
	@Override
	public Set<C> getColIndNzEl(Object rowIndex) {
		Map<C, Double> columnIndices = rowToColumn.get(rowIndex);
		if(columnIndices == null) {
			throw new NoSuchElementException("The row index '"+rowIndex+"' does not exist.");
		}
		Set<C> indices = new LinkedHashSet<C>(columnIndices.size()+1,1);
		indices.addAll(columnIndices.keySet());
		
		return indices;
	}
	@Override
	public int rows() {
		return rowToColumn.size();
	}

	@Override
	public int columns() {
		return columnToRow.size();
	}
	@Override
	public int hashCode() {
		// Map hash codes do not depend on entry order, so the same entries inserted in a different
		// order hash alike.
		return rowToColumn.hashCode()^columnToRow.hashCode();
	}
}
