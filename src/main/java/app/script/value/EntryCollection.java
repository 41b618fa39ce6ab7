package app.script.value;

import org.jf.dexlib2.writer.builder.BuilderMapEntryCollection;

import java.util.Collection;

/**
 * A pool's items as map entries whose value is an int that each subclass keeps on the item.
 */
public abstract class EntryCollection<K> extends BuilderMapEntryCollection<K> {
    public EntryCollection(Collection<K> collection) {
        super(collection);
    }

    public abstract int getEntryValue(K key);

    public abstract int setEntryValue(K key, int i);

    @Override
    protected int getValue(K key) {
        return getEntryValue(key);
    }

    @Override
    protected int setValue(K key, int i) {
        return setEntryValue(key, i);
    }
}
