package sbrt.kernel.utilities;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only view of a collection. Changes to the wrapped collection show through the view.
 *
 * @param <E> the element type
 */
public class UnmodifiableCollection<E> extends AbstractCollection<E> {

    private final Collection<E> collection;

    public UnmodifiableCollection(Collection<E> c) {
        Util.nullCheck(c);
        collection = c;
    }

    @Override
    public Iterator<E> iterator() {
        return new UnmodifiableIterator<E>(collection.iterator());
    }

    @Override
    public int size() {
        return collection.size();
    }

    @Override
    public boolean contains(Object o) {
        return collection.contains(o);
    }
}
