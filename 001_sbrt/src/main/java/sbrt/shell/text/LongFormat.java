/*
 * Contract for converting longs to and from text, with boxed and primitive overloads in each
 * direction.
 */
package sbrt.shell.text;

public interface LongFormat extends SimpleFormat<Long> {

  public abstract String format(Long value);

  public abstract String format(long value);

  public abstract Long parse(String source);

  public abstract long parsePrimitive(String source);

}
