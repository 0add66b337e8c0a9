/*
 * Identity format for strings. Unlike NonEmptyStringFormat, parse accepts the empty string and
 * returns the interned input.
 */
package sbrt.shell.text;

public final class StringFormat implements SimpleFormat<String> {

  @Override
  public String format(String obj) {
    return obj;
  }

  @Override
  public String parse(String s) {
    String t = s.intern();
    return t;
  }

}
