/*
 * Adapts a ListFormat to the SimpleFormat interface for List<E>. Formatting, parsing and element
 * access all go to the wrapped format, which the constructor requires to be non-null.
 */
package sbrt.shell.text;

import java.util.List;

import sbrt.kernel.utilities.Util;

public class SimpleListFormat<E> implements SimpleFormat<List<E>> {

  private final ListFormat<E> listFormat;

  public SimpleListFormat(ListFormat<E> listFormat) {
    Util.nullCheck(listFormat);
    this.listFormat = listFormat;
  }

  public String format(List<E> list) {
    // The call goes through the Formatter view of the list format, which accepts a List<E> as a
    // List<? extends E>.
    return ((Formatter<List<? extends E>>) listFormat).format(list);
  }

  public List<E> parse(String list) {
    return listFormat.parse(list);
  }

  public ListFormat<E> getListFormat() {
    return listFormat;
  }

  public Formatter<E> getElementFormatter() {
    return listFormat.getElementFormatter();
  }

  public Parser<E> getElementParser() {
    return listFormat.getElementParser();
  }

}
