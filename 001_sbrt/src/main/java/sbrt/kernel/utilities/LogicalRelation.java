package sbrt.kernel.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An abstract logical relation, with a finite number of logical
 * conditions to evaluate. An object's {@code equals} method
 * determines whether an object passes all the conditions of the
 * logical relation. Subclasses are expected to implement a
 * constructor and an {@code equals} method.
 * 
 * @param <C> object upon which the conditions will be evaluated
 */
public abstract class LogicalRelation<C> implements Iterable<C> {

    private UnmodifiableSet<C> elements;

    /**
     * Constructs a {@code LogicalRelation}.
     *
     * @param conditions the conditions of which the logical relation is
     *                   composed
     */
    public LogicalRelation(Collection<C> conditions) {

        // done to optimize the HashSet
        int size = conditions.size() + 1;

        // Capacity is one more than the number of conditions with a load factor of 1, so 4
        // conditions fit in a capacity of 5 without a resize. Insertion order is kept and
        // duplicate conditions collapse, so elements() can be smaller than conditions.size().
        Set<C> s = new LinkedHashSet<C>(size, 1);
        s.addAll(conditions);
        // The backing set is built locally, so later changes to the passed collection do not
        // affect this relation.
        elements = new UnmodifiableSet<C>(s);
    }

    /**
     * Returns an unmodifiable view of the conditions that compose
     * this logical relation.
     *
     * @return an unmodifiable view of the conditions that compose
     *         this logical relation
     */
    public UnmodifiableSet<C> getConditions() {
        return elements;
    }

    /**
     * Returns the number of conditions that compose this logical
     * relation.
     *
     * @return the number of conditions that compose this logical
     *         relation
     */
    public int elements() {
        return elements.size();
    }

    public Iterator<C> iterator() {
        return elements.iterator();
    }

    /**
     * Indicates if the given condition is part of this logical
     * relation.
     *
     * @param condition the condition whose presence is to be tested
     * @return {@code true} if the given condition is part of this
     *         logical relation; {@code false} otherwise
     */
    public boolean contains(Object condition) {
        return elements.contains(condition);
    }

    /**
     * Two relations with the same conditions share a hash code whatever their subclass; a subclass
     * equals must return true only for objects whose conditions match.
     */
    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public abstract boolean equals(Object object);

}
