/*
 * A read-only List over a private ArrayList copy of the given elements or collection. Reads are
 * forwarded to that copy. Every mutator, clear and subList throw UnsupportedOperationException.
 * Iterators are wrapped before they are returned, so callers only ever get the copy through read
 * methods.
 */
package app.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class UnmodifiableList implements List, Serializable {
    private final List delegate;

    /**
     * The varargs array is wrapped by Arrays.asList and then copied by the collection constructor,
     * so later writes to the array are not seen.
     */
    public UnmodifiableList(Object... elements) {
        this(Arrays.asList(elements));
    }

    public UnmodifiableList(Collection sourceList) {
        // Copying means later changes to sourceList do not show here. A null sourceList throws
        // NullPointerException from the ArrayList constructor.
        delegate = new ArrayList(sourceList);
    }

    @Override
    public void add(int i, Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection c) {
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
    public Object get(int i) {
        return delegate.get(i);
    }

    @Override
    public int indexOf(Object o) {
        return delegate.indexOf(o);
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
    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    @Override
    public ListIterator listIterator() {
        // Wrapped so that set, add and remove through the cursor all throw.
        return new UnmodifiableListIterator(delegate.listIterator());
    }

    @Override
    public ListIterator listIterator(int i) {
        // i must be between 0 and size(), which the ArrayList's listIterator enforces.
        return new UnmodifiableListIterator(delegate.listIterator(i));
    }

    @Override
    public Object remove(int i) {
        throw new UnsupportedOperationException();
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
    public Object set(int i, Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public List subList(int i, int i1) {
        // Throws even though a view would only be read, so callers that need a range must read it
        // through get or toArray.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        // Follows the List contract: a is filled if it is large enough, otherwise a new array of
        // its runtime type is returned. Writing to the result does not change the backing copy.
        return delegate.toArray(a);
    }

}
