package sbrt.kernel.utilities;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A read-only view of a set. Changes to the wrapped set show through the view.
 *
 * @param <E> the element type
 */
public class UnmodifiableSet<E> extends AbstractSet<E> {

    private final Set<E> set;

    public UnmodifiableSet(Set<E> s) {
        Util.nullCheck(s);
        set = s;
    }

    @Override
    public Iterator<E> iterator() {
        return new UnmodifiableIterator<E>(set.iterator());
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }
}
