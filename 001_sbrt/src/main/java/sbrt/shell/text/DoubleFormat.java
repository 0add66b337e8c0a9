/*
 * Contract for converting doubles to and from text, with boxed and primitive overloads in each
 * direction.
 */
package sbrt.shell.text;

public interface DoubleFormat extends SimpleFormat<Double> {

  public abstract String format(Double value);

  public abstract String format(double value);

  public abstract Double parse(String source);

  public abstract double parsePrimitive(String source);

}
