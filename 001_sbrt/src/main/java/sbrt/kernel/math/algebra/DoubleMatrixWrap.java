/*
 * Wraps a DoubleMatrix and forwards every Double-specific call to it, while MatrixWrap handles the
 * general Matrix methods.
 */
package sbrt.kernel.math.algebra;

import java.util.List;

import sbrt.kernel.math.LinearComb;

public class DoubleMatrixWrap<R, C> extends MatrixWrap<R, C, Double>
                                    implements DoubleMatrix<R,C> {

	/**
	 * The wrapped matrix is kept with its DoubleMatrix type so the methods below can forward to
	 * it.
	 */
	private final DoubleMatrix<R,C> m;

	public DoubleMatrixWrap(DoubleMatrix<R,C> m) {
		super(m);
		this.m = m;
	}

	public Double getElement(Object rowIndex, Object columnIndex) {
		return m.getElement(rowIndex, columnIndex);
	}

	public DoubleMatrix<R, C> getRow(Object rowIndex) {
		return m.getRow(rowIndex);
	}

	public DoubleMatrix<R, C> getColumn(Object columnIndex) {
		return m.getColumn(columnIndex);
	}

	public List<LinearComb<C>> toLinearCombs() {
		return m.toLinearCombs();
	}

}
