package app.script.value;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.RegularImmutableList;

import java.util.AbstractList;
import java.util.List;

public final class TagList extends AbstractList<PoolEntry> {

    public static final TagList EMPTY;

    static {
        // Reading this field makes sure ImmutableList is initialized first.
        ImmutableList.b_2 ignored = ImmutableList.f_3;
        // EMPTY shares the library's empty immutable list, so it has size 0.
        EMPTY = new TagList((List) RegularImmutableList.EMPTY);
    }

    public final List<? extends PoolEntry> items;

    /**
     * Equality and hash come from AbstractList over items, so count never affects them.
     */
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
