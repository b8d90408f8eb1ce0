/*
 * A read-only Map over a private HashMap copy of the source map. Lookups are forwarded to the
 * copy, while put, putAll, remove and clear throw UnsupportedOperationException. Each view is
 * read-only too: entrySet holds entries whose setValue throws, keySet wraps the copy's key set,
 * and values copies the values into an UnmodifiableList.
 */
package app.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UnmodifiableMap implements Map, Serializable {

    /**
     * Wraps each entry so that its value cannot be changed through entrySet; reads go to the
     * wrapped entry.
     */
    private static class UnmodifiableEntry implements Entry {
        private final Entry delegate;

        UnmodifiableEntry(Entry entry) {
            delegate = entry;
        }

        @Override
        public Object getKey() {
            return delegate.getKey();
        }

        @Override
        public Object getValue() {
            return delegate.getValue();
        }

        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException();
        }
    }


    private final Map delegate;
    public UnmodifiableMap(Map sourceMap) {
        // Copying into a HashMap means later changes to sourceMap are not seen, and key order
        // follows HashMap.
        delegate = new HashMap(sourceMap);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(Object o) {
        return delegate.containsKey(o);
    }

    @Override
    public boolean containsValue(Object o) {
        return delegate.containsValue(o);
    }

    @Override
    public Set entrySet() {
        // Builds a new set on each call, with every entry wrapped.
        Set entries = delegate.entrySet();
        UnmodifiableSet.SetBuilder setBuilder = new UnmodifiableSet.SetBuilder();
        for (Object e : entries) {
            setBuilder.add(new UnmodifiableEntry((Entry) e));
        }
        return setBuilder.build();
    }

    @Override
    public Object get(Object o) {
        return delegate.get(o);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Set keySet() {
        return new UnmodifiableSet(delegate.keySet());
    }

    @Override
    public Object put(Object o, Object o2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Collection values() {
        // A new snapshot of the current values on each call, copied into a list.
        return new UnmodifiableList(delegate.values());
    }
}
