package sbrt.kernel.utilities;

import java.util.Collection;

/**
 * A logical relation that holds when any of its conditions holds.
 *
 * @param <C> object upon which the conditions will be evaluated
 */
public class Or<C> extends LogicalRelation<C> {

    public Or(Collection<C> conditions) {
        super(conditions);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof Or<?> && getConditions().equals(((Or<?>) object).getConditions());
    }
}
