package sbrt.kernel.utilities;

import java.util.Collection;

/**
 * A logical relation that holds when all of its conditions hold.
 *
 * @param <C> object upon which the conditions will be evaluated
 */
public class And<C> extends LogicalRelation<C> {

    public And(Collection<C> conditions) {
        super(conditions);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof And<?> && getConditions().equals(((And<?>) object).getConditions());
    }
}
