/*
 * Unchecked exception carrying the offending dimension number, which it also puts in its message
 * as "dimension: n".
 */
package sbrt.kernel.math.geom;

public class DimensionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	
	private final int dimension;
	public DimensionException(int dimension)
	{
		super("dimension: " + dimension);
		this.dimension = dimension;
	}
	
	public int getDimension()
	{
		return dimension;
	}
}
