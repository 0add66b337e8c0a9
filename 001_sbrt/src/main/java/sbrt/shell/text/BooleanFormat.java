/*
 * Contract for converting booleans to and from text, with boxed and primitive overloads in each
 * direction.
 */
package sbrt.shell.text;

public interface BooleanFormat extends SimpleFormat<Boolean> {

  public abstract String format(Boolean value);

  public abstract String format(boolean value);

  public abstract Boolean parse(String source);

  public abstract boolean parsePrimitive(String source);

}
