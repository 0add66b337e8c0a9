/*
 * Contract for turning lists into text and back, exposing a separate formatter and parser for each
 * element.
 */
package sbrt.shell.text;

import java.util.List;

public interface ListFormat<E> extends Formatter<List<? extends E>>,
    Parser<List<E>> {

  public abstract String format(List<? extends E> values);

  public abstract List<E> parse(String source);

  public abstract Formatter<E> getElementFormatter();

  public abstract Parser<E> getElementParser();

}
