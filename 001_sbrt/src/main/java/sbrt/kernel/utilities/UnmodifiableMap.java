package sbrt.kernel.utilities;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

/**
 * A read-only view of a map. Changes to the wrapped map show through the view.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class UnmodifiableMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;

    public UnmodifiableMap(Map<? extends K, ? extends V> m) {
        Util.nullCheck(m);
        map = Collections.unmodifiableMap(m);
    }

    @Override
    public UnmodifiableSet<Map.Entry<K, V>> entrySet() {
        return new UnmodifiableSet<Map.Entry<K, V>>(map.entrySet());
    }

    @Override
    public UnmodifiableSet<K> keySet() {
        return new UnmodifiableSet<K>(map.keySet());
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public int size() {
        return map.size();
    }
}
