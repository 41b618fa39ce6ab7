package app.script.value;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.w_2$b;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class TagListCache extends b0.BasePool {

    public final ConcurrentHashMap<TagList, TagList> cache = new ConcurrentHashMap<>();

    public TagListCache(PoolContext workspace) {
        super(workspace);
    }

    public Collection getItems(Object key) {
        TagList tagList = (TagList) key;
        // Null gives EMPTY rather than null.
        return tagList == null ? TagList.EMPTY : tagList.items;
    }

    public int getCount(Object key) {
        TagList tagList = (TagList) key;
        // An empty list always reports 0, whatever its count field holds.
        return tagList == null ? 0 : tagList.size() == 0 ? 0 : tagList.count;
    }


    public Collection<? extends Map.Entry<? extends TagList, Integer>> entries() {
        return new TagCountEntries(cache.values());
    }

    public TagList intern(List<? extends CharSequence> list) {
        // Null and empty input both return the shared EMPTY, so no empty list is ever stored.
        if (list == null || list.size() == 0) return TagList.EMPTY;
        TagList cache = this.cache.get(list);
        if (cache != null) return cache;
        Object empty = TagList.EMPTY;
        // Each element is interned by its toString() through the owner's entry pool, so equal
        // texts share one PoolEntry.
        optional.Mapper iMap = new optional.Mapper() {
            @Override
            public final Object apply(Object o) {
                CharSequence sequence = (CharSequence) o;
                return ((PoolContext) TagListCache.this.owner).entryPool.intern(sequence.toString());
            }
        };
        w_2$b transformed = new w_2$b(list, iMap);
        // Copy the mapped entries into an immutable list.
        ImmutableList copy;
        if ((Object) transformed instanceof Collection) {
            Collection collection = (Collection) (Object) transformed;
            // An ImmutableCollection is reused through asList. A partial view is copied so the
            // stored list keeps no larger backing array alive.
            if (collection instanceof ImmutableCollection) {
                copy = ((ImmutableCollection) collection).asList();
                if (copy.isPartialView()) {
                    Object[] array = copy.toArray();
                    copy = ImmutableList.asImmutableList(array, array.length);
                }
            } else {
                copy = ImmutableList.construct(collection.toArray());
            }
        } else {
            copy = ImmutableList.copyOf(transformed.iterator());
        }
        TagList tagList = new TagList(copy);
        // putIfAbsent keeps the first list stored for equal items. A racing caller gets that
        // stored list, and its own copy is dropped.
        cache = this.cache.putIfAbsent(tagList, tagList);
        return cache == null ? tagList : cache;
    }
}
