/*
 * Read-only list of pool entries plus a mutable count slot. AbstractList supplies equals and
 * hashCode by elements, which the cache's map keys rely on.
 */
package app.script.value;

import com.google.common.collect.ImmutableList;

import java.util.AbstractList;
import java.util.List;

public final class TagList extends AbstractList<PoolEntry> {

    /**
     * Shared empty list handed out for null or empty input; its count stays 0 unless something
     * sets it.
     */
    public static final TagList EMPTY;

    static {
        EMPTY = new TagList(ImmutableList.of());
    }

    public final List<? extends PoolEntry> items;

    public int count = 0;

    @Override
    public PoolEntry get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
    public TagList(List<? extends PoolEntry> items) {
        this.items = items;
    }
}
