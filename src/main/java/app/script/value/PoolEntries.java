/*
 * Lets pool entries be read as map entries whose value is each entry's index; setEntryValue stores
 * the new index and returns the old one.
 */
package app.script.value;

import java.util.Collection;

public final class PoolEntries extends EntryCollection {
    public PoolEntries(Collection collection) {
        super(collection);
    }

    @Override
    public int getEntryValue(Object poolEntry) {
        return ((PoolEntry) poolEntry).index;
    }

    @Override
    public int setEntryValue(Object poolEntry, int i) {
        PoolEntry entry = (PoolEntry) poolEntry;
        int last = entry.index;
        entry.index = i;
        return last;
    }
}
