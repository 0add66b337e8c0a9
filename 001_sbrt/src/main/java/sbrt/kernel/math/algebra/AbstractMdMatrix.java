/*
 * Gives matrix builders shared behaviour built only on rows(), columns(), index sets and element
 * access: an emptiness test, a tab-separated text dump, cell-by-cell equality against any Matrix,
 * and bulk copying from another DoubleMatrix through setElement.
 */
package sbrt.kernel.math.algebra;

public abstract class AbstractMdMatrix<R,C> implements DoubleMatrixBuilder<R, C> {

	@Override
	public boolean isEmpty() {
		if (rows()==0 && columns()==0) return true;
		return false;
	}


	@Override
	public String toString() {
		String newLine = System.getProperty("line.separator");

		StringBuffer s = new StringBuffer();
		// The header line puts a tab before each column label so the labels line up over the
		// values written after each row label.
		for (C columnIndex:getColumnIndices()) s.append("\t" + columnIndex);
		s.append(newLine);
		for (R rowIndex:getRowIndices()){
			s.append(rowIndex);
			for (C columnIndex:getColumnIndices()) s.append("\t" + getElement(rowIndex,columnIndex));
			s.append(newLine);
		}
		return s.toString();
	}

	/** 2 matrixes are equal one suppose that are the same only when the sobtain values is persistented
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this==obj) return true;
		if (!(obj instanceof Matrix)) return false;
		Matrix<R,C, ?> m = (Matrix<R,C, ?>)obj;

		// quick equals
		if (m.columns()!=this.columns() || m.rows()!=this.rows()) return false;
		if (!m.getColumnIndices().equals(this.getColumnIndices())) return false;
		if (!m.getRowIndices().equals(this.getRowIndices())) return false;

		for (R rowIndex:m.getRowIndices()){
			for (C columnIndex:m.getColumnIndices())
				if (!this.getElement(rowIndex,columnIndex).equals(m.getElement(rowIndex,columnIndex))) return false;
		}
		return true;
	}

	@Override
	public int  hashCode() {
		// Equal matrices share dimensions, so this stays consistent with equals; for example, 3
		// rows and 5 columns give 3^5 = 6.
		return rows()^columns();
	}


	@Override
	public void setElements(DoubleMatrix<? extends R, ? extends C> m){
		for (C columnIndex:m.getColumnIndices())
			for (R rowIndex:m.getRowIndices()){
				double value = m.getElement(rowIndex,columnIndex);
				this.setElement(rowIndex,columnIndex,value);
			}
	}


}
