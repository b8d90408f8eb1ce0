package app.collections;

import java.util.Iterator;

/**
 * Forwards hasNext and next to the wrapped iterator; remove throws
 * UnsupportedOperationException, so the backing collection cannot change through it.
 */
class UnmodifiableIterator implements Iterator {

    private final Iterator delegate;

    UnmodifiableIterator(Iterator delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return delegate.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
