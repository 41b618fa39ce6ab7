package app.script.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.jf.dexlib2.Opcodes;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class PoolsTest {
    private final PoolContext context = new PoolContext(Opcodes.getDefault());

    @Test
    public void stringPoolKeepsOneEntryPerStringAndIndexesIt() {
        StringPool pool = context.entryPool;
        PoolEntry first = pool.intern("Ljava/lang/Object;");
        assertSame(first, pool.intern(new String("Ljava/lang/Object;")));
        pool.intern("I");
        assertEquals(2, pool.entries().size());
        assertEquals(-1, pool.getIndex(null));
        assertEquals(-1, pool.getIndex(first));
        for (Map.Entry<? extends PoolEntry, Integer> entry : pool.entries()) {
            if (entry.getKey() == first) entry.setValue(7);
        }
        assertEquals(7, pool.getIndex(first));
        assertEquals("Ljava/lang/Object;", first.getType());
    }

    @Test
    public void typeListsShareEntriesAndCountOnlyNonEmptyLists() {
        TagListCache cache = new TagListCache(context);
        assertSame(TagList.EMPTY, cache.intern(null));
        assertSame(TagList.EMPTY, cache.intern(Collections.emptyList()));
        assertEquals(0, cache.entries().size());

        TagList list = cache.intern(Arrays.asList("I", new StringBuilder("J")));
        assertSame(list, cache.intern(Arrays.asList("I", "J")));
        assertSame(context.entryPool.intern("J"), list.get(1));
        assertEquals(2, cache.getItems(list).size());
        assertSame(TagList.EMPTY, cache.getItems(null));

        Map.Entry<? extends TagList, Integer> entry = cache.entries().iterator().next();
        assertEquals(0, (int) entry.setValue(3));
        assertEquals(3, cache.getCount(list));
        TagList.EMPTY.count = 5;
        assertEquals(0, cache.getCount(TagList.EMPTY));
        assertEquals(0, cache.getCount(null));
        TagList.EMPTY.count = 0;
    }
}
