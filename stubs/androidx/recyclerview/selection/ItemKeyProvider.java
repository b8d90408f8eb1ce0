package androidx.recyclerview.selection;

/**
 * Stand-in for androidx.recyclerview.selection.ItemKeyProvider (recyclerview-selection, not
 * served): maps adapter positions to selection keys and back.
 */
public abstract class ItemKeyProvider<K> {
    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
