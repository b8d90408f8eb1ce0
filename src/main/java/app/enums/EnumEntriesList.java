/*
 * A read-only list over an array of enum constants that finds an element by its ordinal instead of
 * scanning. A constant counts as present only when the array slot at its ordinal holds that same
 * constant, so lookups work for arrays laid out in ordinal order.
 */
package app.enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;

import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof Enum ? containsEntry((Enum) element) : false;
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    public boolean containsEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // The check is by identity. A constant of another enum type with the same ordinal fails
        // it, and an ordinal past the end makes getOrNull return null, which also gives false.
        return ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof Enum ? indexOfEntry((Enum) element) : -1;
    }

    @Override
    public Enum get(int index) {
        // Throws IndexOutOfBoundsException when index is below 0 or at least the array length.
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
        return this.entries[index];
    }

    public int indexOfEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        // Example: a constant with ordinal 2 returns 2 if entries[2] is that constant, and -1
        // otherwise.
        return ArraysKt.getOrNull(this.entries, ordinal) != element ? -1 : ordinal;
    }

    public int indexOfElement(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return indexOf(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        // Constants are unique, so the last index is the same as the first. A non-enum argument
        // gives -1.
        return element instanceof Enum ? indexOfElement((Enum) element) : -1;
    }
}
