/*
 * Exercises FlowUtil's helpers, one test for each. The tests cover computeCrc over a temp file
 * with a progress monitor, the text-based and size-based comparators, and how createChannel maps
 * capacity and overflow values. They also cover evaluateBooleanCondition on opcode and operand
 * cases, and collectFirst on built and transformed flows. The flow test runs inside runBlocking
 * because collectFirst suspends. Each expectation is asserted exactly, so a change to any helper's
 * rules shows up at the case it breaks.
 */
package app.ui

import kotlinx.coroutines.channels.BufferOverflow
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.progress.ProgressMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import app.flow.BuilderFlow
import app.flow.FlowCollector
import app.flow.TransformFlow
import app.ui.FlowUtil.Companion.collectFirst
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import java.io.File
import java.util.zip.CRC32

class FlowUtilTest {
    @Test
    fun computeCrcReadsInChunksAndRejectsEmptyOrMissingPaths() {
        val bytes = ByteArray(40000) { it.toByte() }
        val file = File.createTempFile("crc", ".bin").apply { writeBytes(bytes) }
        val chunks = ArrayList<Long>()
        val monitor = object : ProgressMonitor() {
            override fun updateWorkCompleted(workCompleted: Long) { chunks.add(workCompleted) }
        }
        // The expected CRC comes from java.util.zip.CRC32 over the same bytes, so computeCrc has
        // to read all 40000 of them.
        assertEquals(CRC32().apply { update(bytes) }.value, FlowUtil.computeCrc(file.path, monitor))
        // 40000 splits as 16384 + 16384 + 7232, and the monitor records the value of each call, so
        // the list shows each chunk's size, with a short last read.
        assertEquals(listOf(16384L, 16384L, 7232L), chunks)
        // An empty path and a missing file both end in ZipException, and a null monitor is
        // accepted.
        assertTrue(runCatching { FlowUtil.computeCrc("", null) }.exceptionOrNull() is ZipException)
        assertTrue(runCatching { FlowUtil.computeCrc(file.path + ".gone", null) }.exceptionOrNull() is ZipException)
    }

    @Test
    fun iterablesCompareByTextAndCollectionsBySizeThenSortedValues() {
        // "10" sorts before "9", so elements are compared as text, not as numbers. For the same
        // reason, Int 1 equals "1" below.
        assertTrue(FlowUtil.compareIterables(listOf("10"), listOf("9")) < 0)
        // When the leading elements are equal, the longer list gives exactly 1 and the shorter
        // gives exactly -1.
        assertEquals(1, FlowUtil.compareIterables(listOf("a", "b"), listOf("a")))
        assertEquals(-1, FlowUtil.compareIterables(listOf("a"), listOf("a", "b")))
        assertEquals(0, FlowUtil.compareIterables(listOf(1, 2), listOf("1", "2")))
        // Size decides first: two 9s sort below three 1s.
        assertTrue(FlowUtil.compareCollections(listOf(9, 9), listOf(1, 1, 1)) < 0)
        assertEquals(0, FlowUtil.compareCollections(listOf(3, 1), listOf(1, 3)))
        // With equal sizes the sorted values decide: [1,4] against [1,3] differ at the second
        // element.
        assertTrue(FlowUtil.compareCollections(listOf(1, 4), listOf(3, 1)) > 0)
    }

    @Test
    fun createChannelGivesEachCapacityItsKind() {
        // Capacity 0 is a rendezvous: with no receiver waiting, trySend fails.
        assertFalse(FlowUtil.createChannel<Int>(0).trySend(1).isSuccess)
        // Capacity 0 with DROP_OLDEST keeps one slot, so the later value 2 replaces 1.
        val oneSlot = FlowUtil.createChannel<Int>(0, BufferOverflow.DROP_OLDEST)
        oneSlot.trySend(1); oneSlot.trySend(2)
        assertEquals(2, oneSlot.tryReceive().getOrNull())
        val unlimited = FlowUtil.createChannel<Int>(Int.MAX_VALUE)
        assertTrue((1..1000).all { unlimited.trySend(it).isSuccess })
        // -2 picks the buffered default, which takes 64 of the 1000 sends.
        val buffered = FlowUtil.createChannel<Int>(-2)
        assertEquals(64, (1..1000).count { buffered.trySend(it).isSuccess })
        // Both -1 and 1 with DROP_OLDEST hold only the latest value, and once it is taken the
        // channel is empty.
        for (conflated in listOf(FlowUtil.createChannel<Int>(-1), FlowUtil.createChannel(1, BufferOverflow.DROP_OLDEST))) {
            conflated.trySend(1); conflated.trySend(2)
            assertEquals(2, conflated.tryReceive().getOrNull())
            assertTrue(conflated.tryReceive().isFailure)
        }
        // -1 with DROP_LATEST is refused with IllegalArgumentException.
        assertTrue(runCatching { FlowUtil.createChannel<Int>(-1, BufferOverflow.DROP_LATEST) }.exceptionOrNull() is IllegalArgumentException)
        val three = FlowUtil.createChannel<Int>(3)
        assertEquals(3, (1..5).count { three.trySend(it).isSuccess })
    }

    @Test
    fun booleanConditionsFollowTheOpcode() {
        val util = FlowUtil.instance
        fun reg(v: Int) = Operand(ValueKind.REG, Numeric(v))
        // An operand with a null Numeric has no known value. The cases below assert the result for
        // each opcode when the known value is on one side or the other.
        val unknown = Operand(ValueKind.REG, null)
        assertFalse(util.evaluateBooleanCondition(Opcode(14), Operand(ValueKind.LITERAL, Numeric(0)), reg(0)))
        assertTrue(util.evaluateBooleanCondition(Opcode(15), reg(0), unknown))
        assertFalse(util.evaluateBooleanCondition(Opcode(14), reg(0), unknown))
        assertTrue(util.evaluateBooleanCondition(Opcode(14), unknown, reg(0)))
        assertFalse(util.evaluateBooleanCondition(Opcode(22), unknown, reg(1)))
        assertTrue(util.evaluateBooleanCondition(Opcode(15), unknown, reg(0)))
        assertTrue(util.evaluateBooleanCondition(Opcode(23), unknown, reg(127)))
        assertTrue(util.evaluateBooleanCondition(Opcode(25), unknown, reg(-128)))
        assertFalse(util.evaluateBooleanCondition(Opcode(24), unknown, reg(128)))
        assertFalse(util.evaluateBooleanCondition(Opcode(19), unknown, reg(0)))
    }

    @Test
    fun collectFirstTakesTheFirstValueThatPassesAndFailsOnNone() = runBlocking {
        val emitFive: suspend (FlowCollector<in Any?>) -> Unit = { for (i in 1..5) it.emit(i) }
        // A one-parameter suspend lambda is, at runtime, a Function2 that also takes a
        // Continuation, and that is the form in which BuilderFlow receives the block.
        val numbers = BuilderFlow<Any?>(emitFive as Function2<FlowCollector<in Any?>, Continuation<Unit>, Any?>)
        assertEquals(1, numbers.collectFirst())
        val small: suspend (Any?) -> Boolean = { (it as Int) < 3 }
        // The lambda gives true for 1 and 2, and the transformed flow's first value is 3.
        assertEquals(3, TransformFlow(numbers, small as Function2<*, *, *>).collectFirst())
        val emitNone: suspend (FlowCollector<in Any?>) -> Unit = {}
        val none = BuilderFlow<Any?>(emitNone as Function2<FlowCollector<in Any?>, Continuation<Unit>, Any?>)
        // An empty flow makes collectFirst throw NoSuchElementException rather than return null.
        assertTrue(runCatching { none.collectFirst() }.exceptionOrNull() is NoSuchElementException)
    }
}
