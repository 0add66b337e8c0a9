/*
 * Matrix of Double elements with Object-keyed lookup, row and column extraction as matrices, and
 * conversion to linear combinations.
 */
package sbrt.kernel.math.algebra;

import java.util.List;

import sbrt.kernel.math.LinearComb;

public interface DoubleMatrix<R,C> extends Matrix<R, C, Double> {

	public Double getElement(Object rowIndex, Object columnIndex);

	public DoubleMatrix<R, C> getRow(Object rowIndex);

	public DoubleMatrix<R, C> getColumn(Object columnIndex);

	List<LinearComb<C>> toLinearCombs();

}
