/*
 * Contract for maps as text. It covers single keys, values and pairs, plus bulk forms for a key
 * set, a value list or a whole map. Bulk key parsing returns an insertion-ordered LinkedHashSet
 * and bulk value parsing returns a List. The two map-returning parsers take either a key set or a
 * separator string alongside the text.
 */
package sbrt.shell.text;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MapFormat<K, V> extends Format {
  public abstract <T extends K> String formatKey(T key);

  public abstract <T extends V> String formatValue(T value);

  public abstract String formatKeys(Set<? extends K> keys);

  public abstract String formatValues(List<? extends V> values);

  public abstract String formatValues(Map<? extends K, ? extends V> values);

  public abstract <S extends K, T extends V> String formatPair(S key, T value);

  public abstract String formatPair(Map.Entry<? extends K, ? extends V> pair);

  public abstract K parseKey(String key);

  public abstract V parseValue(String value);

  public abstract Map.Entry<K, V> parsePair(String text);

  public abstract LinkedHashSet<K> parseAllKeys(String text);

  public abstract List<V> parseAllValues(String text);

  public abstract Map<K, V> parseAllValues(LinkedHashSet<? extends K> keys, String text);

  public abstract Map<K, V> parseAllPairs(String text, String separator);

}
