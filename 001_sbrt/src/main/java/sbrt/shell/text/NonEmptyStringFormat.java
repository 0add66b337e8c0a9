/*
 * Returns strings unchanged on format. Parse rejects the empty string with FormatException and
 * returns the interned text, so equal parsed strings share one instance.
 */
package sbrt.shell.text;

public final class NonEmptyStringFormat implements SimpleFormat<String> {

  @Override
  public String format(String obj) {
    return obj;
  }

  @Override
  public String parse(String s) {
    if(s.length() == 0) {
      String message = "An empty string was encountered.";
      throw new FormatException(message);
    } else {
      String t = s.intern();
      return t;
    }
  }

}
