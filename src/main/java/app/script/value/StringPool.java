/*
 * Keeps one PoolEntry per distinct type string and exposes those entries to the dex writer as a
 * type section. intern builds each entry's InternedString through the context's string interner,
 * and the section methods report entries, indexes and the count from the same concurrent map.
 * Indexes stay -1 until set through the collection that entries returns.
 */
package app.script.value;

import org.jf.dexlib2.writer.TypeSection;
import org.jf.dexlib2.writer.builder.BaseBuilderPool;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collection;
import java.util.Map;

public final class StringPool extends BaseBuilderPool
        implements TypeSection<InternedString, PoolEntry, PoolEntry> {

    public final ConcurrentHashMap<String, PoolEntry> pool = new ConcurrentHashMap<>();

    public PoolEntry intern(String str) {
        // If two threads miss here at once, putIfAbsent below keeps the first entry stored and
        // both callers receive it, so a string never maps to two entries.
        PoolEntry entry = pool.get(str);
        if (entry != null) return entry;
        // The cast relies on dexBuilder being the PoolContext handed to the constructor.
        InternedString string = ((PoolContext) dexBuilder).stringInterner.intern(str);
        entry = new PoolEntry(string);
        PoolEntry value = pool.putIfAbsent(str, entry);
        return value == null ? entry : value;
    }

    public StringPool(PoolContext workspace) {
        super(workspace);
    }

    public int size() {
        return pool.size();
    }

    public Collection<? extends Map.Entry<? extends PoolEntry, Integer>> entries() {
        return new PoolEntries(pool.values());
    }

    public int getIndex(Object poolEntry) {
        PoolEntry entry = (PoolEntry) poolEntry;
        // A null entry yields -1, which getNullableItemIndex passes on for an absent type.
        return entry == null ? -1 : entry.index;
    }

    @Override
    public InternedString getString(PoolEntry entry) {
        return entry.key;
    }

    @Override
    public int getItemIndex(PoolEntry entry) {
        return entry.index;
    }

    @Override
    public int getNullableItemIndex(PoolEntry entry) {
        return getIndex(entry);
    }

    @Override
    public Collection<? extends Map.Entry<? extends PoolEntry, Integer>> getItems() {
        return entries();
    }

    @Override
    public int getItemCount() {
        return size();
    }
}
