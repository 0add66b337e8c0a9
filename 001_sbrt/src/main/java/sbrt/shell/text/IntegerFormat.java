/*
 * Contract for converting ints to and from text, with boxed and primitive overloads in each
 * direction.
 */
package sbrt.shell.text;

public interface IntegerFormat extends SimpleFormat<Integer> {

  public abstract String format(Integer value);

  public abstract String format(int value);

  public abstract Integer parse(String source);

  public abstract int parsePrimitive(String source);

}
