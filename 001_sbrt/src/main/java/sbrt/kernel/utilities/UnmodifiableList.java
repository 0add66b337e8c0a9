package sbrt.kernel.utilities;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list. Changes to the wrapped list show through the view.
 *
 * @param <E> the element type
 */
public class UnmodifiableList<E> extends AbstractList<E> {

    private final List<E> list;

    public UnmodifiableList(List<E> l) {
        Util.nullCheck(l);
        list = l;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
