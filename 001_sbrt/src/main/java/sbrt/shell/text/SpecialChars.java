/*
 * Holds the punctuation characters treated as special, both as constants and as an array, list and
 * set built from those constants. The class cannot be instantiated.
 */
package sbrt.shell.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <tt>SpecialChars</tt> is NOT an instantiable class. This class lists the
 * special characters as constants, an array, a list and a set.
 */
public final class SpecialChars {

  public static final char COLON = ':';
  public static final char SEMICOLON = ';';
  public static final char COMMA = ',';
  public static final char PIPE = '|';
  public static final char HASH = '#';
  public static final char TILDE = '~';
  public static final char ASTERICK = '*';
  public static final char PLUS = '+';
  public static final char EQUALS = '=';
  public static final char GREATER_THAN = '>';
  public static final char LESS_THAN = '<';

  public static final char LEFT_PAREN = '(';
  public static final char RIGHT_PAREN = ')';
  public static final char LEFT_BRACKET = '[';
  public static final char RIGHT_BRACKET = ']';
  public static final char LEFT_BRACE = '{';
  public static final char RIGHT_BRACE = '}';

  public static final char CARET = '^';
  public static final char AMPERSAND = '&';
  public static final char EXCLAMATION = '!';
  public static final char AT = '@';
  public static final char DOLLAR = '$';
  public static final char PERCENT = '%';
  public static final char DASH = '-';
  public static final char FORWARD_SLASH = '/';
  public static final char BACK_SLASH = '\\';
  public static final char QUESTION = '?';
  public static final char DOT = '.';
 
  /**
   * Builds a fresh array on every call, so a caller can change its copy without affecting other
   * callers. It holds all 28 constants in declaration order. A newly added constant reaches the
   * list and set only if it is also added here.
   */
  public static char[] getArray() {
    char[] specialChars = {COLON, SEMICOLON, COMMA, PIPE, HASH, TILDE, ASTERICK,
        PLUS, EQUALS, GREATER_THAN, LESS_THAN, LEFT_PAREN, RIGHT_PAREN,
        LEFT_BRACKET, RIGHT_BRACKET, LEFT_BRACE, RIGHT_BRACE, CARET,
        AMPERSAND, EXCLAMATION, AT, DOLLAR, PERCENT, DASH, FORWARD_SLASH,
        BACK_SLASH, QUESTION, DOT};
    return specialChars;
  }

  public static List<Character> getList() {
    char[] a = SpecialChars.getArray();
    int aSize = a.length;
    // The list is preallocated to the array length and filled in array order, so it holds the same
    // 28 characters in the same sequence.
    ArrayList<Character> list = new ArrayList<Character>(aSize);
    for (char c : a) {
      list.add(c);
    }
    list.trimToSize();
    return list;
  }

  public static Set<Character> getSet() {
    char[] a = getArray();
    // A TreeSet orders the characters by char value rather than array order. All 28 are distinct,
    // so the set also has 28 members.
    Set<Character> set = new TreeSet<Character>();
    for (char c : a) {
      set.add(c);
    }
    return set;
  }

  /**
   * The private constructor blocks instantiation, leaving only the static members.
   */
  private SpecialChars() {

  }

}
