/*
 * Writable DoubleMatrix that adds a primitive-valued setElement and bulk copying of another
 * DoubleMatrix's elements.
 */
package sbrt.kernel.math.algebra;

public interface DoubleMatrixBuilder<R, C>
       extends MatrixBuilder<R, C, Double>, DoubleMatrix<R, C>{

	public <X extends R,Y extends C> void setElement(X rowIndex, Y columnIndex, double value);

	public void setElements(DoubleMatrix<? extends R, ? extends C> elements);
}
