/*
 * A LinkedList capped at maxSize elements that drops elements from the front as new ones are
 * appended, so it keeps the most recent entries. Every append path (add, addLast, offer,
 * offerLast, push, addAll) ends in the evicting add or addAll. Insertion at the front is refused.
 * toString joins the element strings with no separator.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public final class BoundedLinkedList extends LinkedList {

	/**
	 * Not validated. With 0, add on an empty list reaches removeFirst, which throws
	 * NoSuchElementException.
	 */
	private final int maxSize;

	public BoundedLinkedList(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public boolean add(Object toAdd) {
		// Removes only one element, which is enough while size never exceeds maxSize.
		if (size() ==maxSize) {
			removeFirst();
		}
		return super.add(toAdd);
	}

	@Override
	public boolean addAll(Collection toAdd) {
		int size = toAdd.size();
		// Keeps only the last maxSize items of the input. With maxSize 3 and 5 items, subList(2,
		// 5) keeps the last three.
		if (size > maxSize) {
			toAdd = new ArrayList (toAdd).subList(size-maxSize, size);
		}
		// Example: with maxSize 3, a list of 2 and 2 new items gives overflow 1, so the oldest
		// element goes before the append.
		final int overflow = size() + toAdd.size() - maxSize;
		if (overflow > 0) {
			removeRange(0, overflow);
		}
		return super.addAll(size(), toAdd);
	}

	@Override
	public boolean addAll(int index, Collection c) {
		// Only appending at the end is accepted, which routes the call into the bounded addAll.
		if (index != size()) {
			throw new UnsupportedOperationException();
		}
		return addAll(c);
	}

	@Override
	public void addFirst(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addLast(Object o) {
		add(o);
	}

	@Override
	public boolean offer(Object o) {
		return add(o);
	}

	@Override
	public boolean offerFirst(Object o) {
		// addFirst always throws, so the return is never reached.
		addFirst(o);
		return true;
	}

	@Override
	public boolean offerLast(Object o) {
		return add(o);
	}

	@Override
	public void push(Object o) {
		add(o);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		//noinspection Convert2streamapi
		for (Object crumbHistory : this) {
			builder.append(crumbHistory.toString());
		}
		return builder.toString();
	}

	@Override
	public void add(int index, Object element) {
		// Inserts before evicting, so index counts positions in the list as the caller sees it.
		super.add(index, element);
		if (size() > maxSize) {
			removeFirst();
		}
	}
}
