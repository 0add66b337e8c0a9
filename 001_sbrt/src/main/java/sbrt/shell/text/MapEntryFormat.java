/*
 * Contract for a single key-value entry. It formats and parses the key and the value separately,
 * and also formats or parses both together as one pair string.
 */
package sbrt.shell.text;

import java.util.Map;

public interface MapEntryFormat<K, V> extends Format {

  public abstract <S extends K> String formatKey(S key);

  public abstract <T extends V> String formatValue(T value);

  public abstract <S extends K, T extends V> String formatPair(S key, T value);

  public abstract String formatPair(Map.Entry<? extends K, ? extends V> pair);

  public abstract K parseKey(String key);

  public abstract V parseValue(String value);

  public abstract Map.Entry<K, V> parsePair(String text);

}
