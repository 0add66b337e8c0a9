package sbrt.shell.mng;

import java.util.Map;

/**
 * A read-only set of keyword-value entries plus a name used in messages. getName may return null,
 * for example from MapManagerInput's one-argument constructor. check() leaves the name out in that
 * case, while other messages print it as "null".
 */
public interface ManagerInput<K, V> {

    /**
     * @param key
     * @return {@code true} if a value is specified for the key {@code key} .
     * @throws ClassCastException If the type of the specified key is not
     *         compatible with the type of the specified keys in the contract of
     *         the underlying map.
     * @throws NullPointerException If the specified key is {@code null} and the
     *         underlying map does not permit {@code null} keys and the specified
     *         key is required.
     */
    boolean hasValueFor(Object key);

    /**
     * @param key
     * @return The value for the specified key. It is guaranteed to be not
     *         {@code null} .
     * @throws ApplicationException If a value is not specified for the key.
     * @throws ClassCastException If the type of the specified key is not
     *         compatible with the type of the specified keys in the contract of
     *         the underlying map.
     * @throws NullPointerException If the specified key is {@code null} and the
     *         underlying map does not permit {@code null} keys and the specified
     *         key is not optional.
     */
    V getRequiredValue(Object key);

    /**
     * @param key
     * @return The value for the specified key or {@code null} if a value is not
     *         specified for the key.
     * @throws ClassCastException If the type of the specified key is not
     *         compatible with the type of the specified keys in the contract of
     *         the underlying map.
     * @throws NullPointerException If the specified key is {@code null} and the
     *         underlying map does not permit {@code null} keys and the specified
     *         key is optional.
     * @throws NullPointerException If the specified key is {@code null} and the
     *         underlying map does not permit {@code null} keys and the specified
     *         key is required.
     */
    V getOptionalValue(Object key);

    /**
     * @return A map whose key-value associations are equivalent to those of this
     *         object. It is guaranteed to be not {@code null} .
     */
    Map<K, V> toMap();

    /**
     * @return The name that is used in error messages or warnings that are
     *         about invalid or missing entries in this
     *         {@code ManagerInput} .
     */
    String getName();
}
