package sbrt.shell.text.math;

import sbrt.kernel.math.algebra.MatrixElement;
import sbrt.shell.text.SimpleFormat;

/**
 * The {@code MatrixElementFormat} represents a format for matrix elements.
 *
 */
public interface MatrixElementFormat<R, C, E> extends SimpleFormat<MatrixElement<R, C, E>> {
}
