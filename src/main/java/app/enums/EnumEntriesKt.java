package app.enums;

import app.collections2.Checks;

public abstract class EnumEntriesKt {
    /**
     * Stores the array reference without copying, so later writes to the array show through the
     * list.
     */
    public static final EnumEntries asEnumEntries(Enum[] receiver) {
        Checks.checkNotNullParameter(receiver, "entries");
        return new EnumEntriesList(receiver);
    }
}
