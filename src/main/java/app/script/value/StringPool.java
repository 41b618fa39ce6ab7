package app.script.value;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Collection;
import java.util.Map;

public final class StringPool extends b0.BasePool
        implements r6.PoolSection<InternedString, PoolEntry, PoolEntry> {

    public final ConcurrentHashMap<String, PoolEntry> pool = new ConcurrentHashMap<>();

    public PoolEntry intern(String str) {
        // The fast path returns an existing entry. A null str makes the ConcurrentHashMap lookup
        // throw NullPointerException.
        PoolEntry entry = pool.get(str);
        if (entry != null) return entry;
        InternedString string = ((PoolContext) owner).stringInterner.intern(str);
        entry = new PoolEntry(string);
        // On a race putIfAbsent keeps the first entry, so each string maps to exactly one
        // PoolEntry.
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
        // -1 for null, else the entry's current index.
        return entry == null ? -1 : entry.index;
    }
}
