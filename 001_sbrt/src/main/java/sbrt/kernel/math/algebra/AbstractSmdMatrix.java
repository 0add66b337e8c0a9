/*
 * Adds sparse-aware behaviour on top of AbstractMdMatrix. Every element write, whether primitive,
 * from another matrix or from a map of IndexPair keys, is routed to the Double-valued setElement.
 * Equality against another SparseDoubleMatrix compares the column sets from getColIndNzEl for each
 * row before it compares any values. toLinearCombs turns each row into a HashLinearComb over those
 * columns.
 */
package sbrt.kernel.math.algebra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;

public abstract class AbstractSmdMatrix<R,C> extends AbstractMdMatrix<R, C>
                                             implements SmdMatrix<R, C>{

	@Override
	public <X extends R,Y extends C> void setElement(X rowIndex, Y columnIndex, double value){
		// Boxes the primitive so every write reaches the single Double-valued setElement.
		setElement(rowIndex, columnIndex, Double.valueOf(value));
	}


	@Override
	public void setElements(Matrix<? extends R,? extends C,? extends Double> m) {
		for (C columnIndex:m.getColumnIndices())
			for (R rowIndex:m.getRowIndices()){
				Double value = m.getElement(rowIndex,columnIndex);
				this.setElement(rowIndex,columnIndex,value);
			}
	}

	@Override
	public void setElements(SparseDoubleMatrix<? extends R,? extends C> m) {
		for (C columnIndex:m.getColumnIndices())
			for (R rowIndex:m.getRowIndices()){
				Double value = m.getElement(rowIndex,columnIndex);
				this.setElement(rowIndex,columnIndex,value);
			}
	}

	public void setElements(Map<IndexPair<R, C>, Double> elements){
		for (Map.Entry<IndexPair<R, C>, Double> e:elements.entrySet()){
			IndexPair<R, C> ip = e.getKey();
			Double value = e.getValue();
			setElement(ip.getRowIndex(), ip.getColumnIndex(), value);
		}
	};



	/** 2 smd matrices are equal one suppose that are the same only when the sobtain values is persistented
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this==obj) return true;
		// Any other matrix falls back to the full cell-by-cell comparison in AbstractMdMatrix.
		if (!(obj instanceof SparseDoubleMatrix)) return super.equals(obj);

		SparseDoubleMatrix<R,C> m = (SparseDoubleMatrix<R,C>)obj;

		// quick equals
		if (m.columns()!=this.columns() || m.rows()!=this.rows()) return false;
		if (!m.getColumnIndices().equals(this.getColumnIndices())) return false;
		if (!m.getRowIndices().equals(this.getRowIndices())) return false;

		for (R rowIndex:getRowIndices()){
			Set<C> columnIndices = getColIndNzEl(rowIndex);
			Set<C> mcolumnIndices = m.getColIndNzEl(rowIndex);
			// Each row must list the same column set before any value is read, so a column present
			// in only one of the two matrices fails here.
			if (!columnIndices.equals(mcolumnIndices)) return false;

			// Values are compared as primitives, so 0.0 and -0.0 count as equal here.
			for (C columnIndex:columnIndices)
				if (m.getElement(rowIndex,columnIndex).doubleValue()!=this.getElement(rowIndex,columnIndex).doubleValue()) return false;
		}
		return true;
	}

	public List<LinearComb<C>> toLinearCombs(){
		List<LinearComb<C>> list = new ArrayList<LinearComb<C>>(rows());
		for (R rowIndex:getRowIndices()){
			Set<C> columnIndices = getColIndNzEl(rowIndex);
			// The row gets one term per column from getColIndNzEl; for example, a row with entries
			// in columns a and b yields two terms.
			LinearComb.Term terms[] = new LinearComb.Term[columnIndices.size()];
			int index = 0;
			for (C columnIndex:columnIndices)
				terms[index++] =
					new HashLinearComb.Term<C>(columnIndex,this.getElement(rowIndex, columnIndex));
			list.add
				(new HashLinearComb<C>(terms,0.0,0.0));
		}
		return list;
	};


	@Override
	public int  hashCode() {
		return rows()^columns();
	}

}
