/*
 * Wraps an array of enum constants as an EnumEntries list backed by EnumEntriesList, after
 * rejecting a null array.
 */
package app.enums;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesKt {
    public static final EnumEntries enumEntries(Enum[] receiver) {
        Intrinsics.checkNotNullParameter(receiver, "entries");
        return new EnumEntriesList(receiver);
    }
}
