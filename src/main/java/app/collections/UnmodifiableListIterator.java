/*
 * Wraps a ListIterator and forwards the moves and position queries to it, while add, remove and
 * set always throw UnsupportedOperationException. The result is a cursor that can walk the
 * underlying list in both directions but never change it.
 */
package app.collections;

import java.util.ListIterator;

class UnmodifiableListIterator implements ListIterator {

    private final ListIterator delegate;

    /**
     * The delegate is kept as given, so any other holder of the same iterator shares its cursor
     * position.
     */
    UnmodifiableListIterator(ListIterator delegate) {
        this.delegate = delegate;
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public Object next() {
        return delegate.next();
    }

    @Override
    public int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public Object previous() {
        return delegate.previous();
    }

    @Override
    public int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException();
    }
}
