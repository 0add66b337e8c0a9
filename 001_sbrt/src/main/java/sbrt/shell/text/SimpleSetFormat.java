/*
 * Adapts a LinkedHashSetFormat to the SimpleFormat interface for Set<E>. Formatting, parsing and
 * element access all go to the wrapped format, which the constructor requires to be non-null.
 */
package sbrt.shell.text;

import java.util.Set;

import sbrt.kernel.utilities.Util;

public class SimpleSetFormat<E> implements SimpleFormat<Set<E>> {

  private final LinkedHashSetFormat<E> setFormat;

  public SimpleSetFormat(LinkedHashSetFormat<E> setFormat) {
    Util.nullCheck(setFormat);
    this.setFormat = setFormat;
  }

  public String format(Set<E> set) {
    return ((Formatter<Set<? extends E>>) setFormat).format(set);
  }

  public Set<E> parse(String set) {
    // The LinkedHashSet from the wrapped format is returned as a plain Set and keeps its insertion
    // order.
    return setFormat.parse(set);
  }

  public LinkedHashSetFormat<E> getSetFormat() {
    return setFormat;
  }

  public Formatter<E> getElementFormatter() {
    return setFormat.getElementFormatter();
  }

  public Parser<E> getElementParser() {
    return setFormat.getElementParser();
  }

}
