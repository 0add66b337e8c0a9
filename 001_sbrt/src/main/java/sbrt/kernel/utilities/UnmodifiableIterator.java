package sbrt.kernel.utilities;

import java.util.Iterator;

/**
 * An iterator that is read-only.
 * 
 * @param <E> the element type of this {@code UnmodifiableIterator}
 */
public class UnmodifiableIterator<E> implements Iterator<E> {

    private final Iterator<E> iterator;

    /**
     * Creates an {@code UnmodifiableIterator}.
     * 
     * @param i the {@code Iterator} to wrap
     * @throws NullPointerException if the {@code Iterator} is {@code null}
     */
    public UnmodifiableIterator(Iterator<E> i) {
        // Fails at construction rather than at the first hasNext or next.
        Util.nullCheck(i);
        iterator = i;
    }

    public E next() {
        return iterator.next();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    /**
     * Always throws, so the wrapped collection cannot be changed through this iterator.
     */
    public void remove() {
        String s = "Attempted to remove an element.";
        throw new UnsupportedOperationException(s);
    }
}
