/*
 * Keeps one TagList per distinct list of type names. intern turns each name into its PoolEntry
 * through the context's entry pool, copies the result into a TagList and stores it in a concurrent
 * map. entries exposes each list's count for reading and writing, while getItems and getCount
 * serve a list's items and count, treating null as empty.
 */
package app.script.value;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import org.jf.dexlib2.writer.builder.BaseBuilderPool;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class TagListCache extends BaseBuilderPool {

    public final ConcurrentHashMap<TagList, TagList> cache = new ConcurrentHashMap<>();

    public TagListCache(PoolContext workspace) {
        super(workspace);
    }

    public Collection getItems(Object key) {
        TagList tagList = (TagList) key;
        // A null key yields the shared empty list.
        return tagList == null ? TagList.EMPTY : tagList.items;
    }

    public int getCount(Object key) {
        TagList tagList = (TagList) key;
        // Null and empty lists report 0 whatever their count field holds.
        return tagList == null ? 0 : tagList.size() == 0 ? 0 : tagList.count;
    }


    public Collection<? extends Map.Entry<? extends TagList, Integer>> entries() {
        return new TagCountEntries(cache.values());
    }

    public TagList intern(List<? extends CharSequence> list) {
        // Null and empty input share EMPTY and never enter the cache.
        if (list == null || list.size() == 0) return TagList.EMPTY;
        TagList cache = this.cache.get(list);
        if (cache != null) return cache;
        Object empty = TagList.EMPTY;
        optional.Mapper iMap = new optional.Mapper() {
            @Override
            public final Object apply(Object o) {
                CharSequence sequence = (CharSequence) o;
                return ((PoolContext) TagListCache.this.dexBuilder).entryPool.intern(sequence.toString());
            }
        };
        // Lists.transform is a lazy view, so the mapper runs only when copyOf reads each element,
        // which is when every name gets interned.
        List<Object> transformed = Lists.transform((List) list, iMap);
        // Copy the mapped entries into an immutable list.
        ImmutableList copy = ImmutableList.copyOf(transformed);
        TagList tagList = new TagList(copy);
        // On a race, the first TagList stored wins and both callers get that one.
        cache = this.cache.putIfAbsent(tagList, tagList);
        return cache == null ? tagList : cache;
    }
}
