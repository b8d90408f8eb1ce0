/*
 * Builds an insertion-ordered set that cannot change once built. SetBuilder gathers elements into
 * a LinkedHashSet, and build passes them to the constructor, which copies them into a second
 * LinkedHashSet that the set owns. Queries, equals and hashCode forward to that copy. Mutators
 * throw, and iterator wraps the copy's iterator in UnmodifiableIterator, so removing during
 * iteration throws as well.
 */
package app.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Read-only Set over a private copy. Every mutator throws UnsupportedOperationException.
 */
public final class UnmodifiableSet implements Set, Serializable {

    /**
     * Collects elements and builds one UnmodifiableSet of them.
     */
    public static final class SetBuilder {
        /**
         * A LinkedHashSet drops duplicates and keeps first-insertion order, so
         * add(a).add(b).add(a) builds the set [a, b].
         */
        private final Set elements = new LinkedHashSet();

        public SetBuilder add(Object element) {
            elements.add(element);
            return this;
        }

        /**
         * The constructor copies elements, so adding to the builder after build leaves any set
         * already built unchanged.
         */
        public UnmodifiableSet build() {
            return new UnmodifiableSet(elements);
        }
    }

    private final Set delegate;

    public UnmodifiableSet(Collection source) {
        // Copies the elements, so later changes to source do not show here.
        delegate = new LinkedHashSet(source);
    }

    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return delegate.containsAll(c);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return new UnmodifiableIterator(delegate.iterator());
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return delegate.toArray(a);
    }

    /**
     * Forwarding to the copy follows the Set contract: this set equals any Set with the same
     * elements, whatever its order, and hashes the same.
     */
    @Override
    public boolean equals(Object o) {
        return delegate.equals(o);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
