/*
 * Tests the interning pools of a PoolContext built with dexlib2's default opcodes. The entry pool
 * returns one object per distinct string, and its map-like entries hold the index that getIndex
 * reports. The type-list cache maps null and empty lists to the shared TagList.EMPTY without
 * storing them. It interns list elements through the same context's entry pool and counts only
 * stored lists.
 */
package app.script.value

import org.jf.dexlib2.Opcodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class PoolsTest {
    /**
     * The pool and the cache share this context, which the check at 953 relies on.
     */
    private val context = PoolContext(Opcodes.getDefault())

    @Test
    fun stringPoolKeepsOneEntryPerStringAndIndexesIt() {
        val pool = context.entryPool
        val first = pool.intern("Ljava/lang/Object;")
        // A separately built but equal String returns the same entry, so interning goes by
        // content.
        assertSame(first, pool.intern(String(StringBuilder("Ljava/lang/Object;"))))
        pool.intern("I")
        // Interning the repeated string added nothing, so two distinct strings give two entries.
        assertEquals(2, pool.entries().size)
        assertEquals(-1, pool.getIndex(null))
        // The index stays -1 until a value is set on the entry.
        assertEquals(-1, pool.getIndex(first))
        pool.entries().first { it.key === first }.setValue(7)
        assertEquals(7, pool.getIndex(first))
        assertEquals("Ljava/lang/Object;", first.type)
    }

    @Test
    fun typeListsShareEntriesAndCountOnlyNonEmptyLists() {
        val cache = TagListCache(context)
        assertSame(TagList.EMPTY, cache.intern(null))
        assertSame(TagList.EMPTY, cache.intern(emptyList()))
        assertEquals(0, cache.entries().size)

        // A StringBuilder element that equals "J" interns to the same list as plain strings.
        val list = cache.intern(listOf("I", StringBuilder("J")))
        assertSame(list, cache.intern(listOf("I", "J")))
        assertSame(context.entryPool.intern("J"), list[1])
        assertEquals(2, cache.getItems(list).size)
        assertSame(TagList.EMPTY, cache.getItems(null))

        // single() also shows that only one list was stored, and setValue returns the previous
        // count, 0.
        assertEquals(0, cache.entries().single().setValue(3))
        assertEquals(3, cache.getCount(list))
        TagList.EMPTY.count = 5
        // getCount ignores EMPTY's own count field and returns 0.
        assertEquals(0, cache.getCount(TagList.EMPTY))
        assertEquals(0, cache.getCount(null))
        // EMPTY is one shared object, so its count is put back so it does not leak into other
        // tests.
        TagList.EMPTY.count = 0
    }
}
