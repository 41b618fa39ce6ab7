/*
 * Gathers coroutine, flow, channel, collection and file helpers in a companion object, while the
 * class itself supplies fresh state holders and evaluates opcode conditions on operands. The
 * companion helpers are stateless apart from the shared preference field and the two preset
 * instances, so they can be called in any order. The dispatch and start helpers resume a
 * continuation with a success or failure result built from the task state or from the caught
 * error. The comparison helpers order collections either by element strings or by natural order
 * after sorting.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_PARAMETER_TYPE")

package app.ui

import net.lingala.zip4j.exception.ZipException
import com.google.common.collect.ImmutableSortedSet
import com.google.common.collect.Ordering
import com.pridavo.lormerex.core.pref.TraySharedPreference
import shell.ShellUtils
import kotlin.jvm.internal.Ref.ObjectRef
import net.lingala.zip4j.progress.ProgressMonitor
import net.lingala.zip4j.util.Zip4jUtil
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.NoSuchElementException
import java.util.SortedSet
import java.util.zip.CRC32
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.updateUndispatchedCompletion
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import app.flow.FirstCollector
import app.flow.Flow
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

class FlowUtil : StateFactory, ConditionMarker {
    /**
     * 创建新状态。
     */
    override fun newState(): Any = MutableStateFlow<Any?>(null)


    companion object {
        @JvmField
        var trayPreference: TraySharedPreference? = null

        @JvmField
        val RESUME_TOKEN = Symbol("RESUME_TOKEN")

        @JvmField
        val NO_DECISION = Symbol("NO_DECISION")

        // Two distinct instances, so identity checks can tell them apart even though they behave
        // the same.
        @JvmField
        val instance = FlowUtil()

        @JvmField
        val secondInstance = FlowUtil()

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : Comparable<T>> toSortedSet(intersection: Collection<T>): SortedSet<T> =
            if (intersection is SortedSet<*> && (intersection.comparator() == null || intersection.comparator() == Ordering.natural<T>()))
                intersection as SortedSet<T>
            else
                ImmutableSortedSet.copyOf(intersection)

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun dispatchResume(state: DispatchedTask<*>, cont: Continuation<Any?>, directly: Boolean) {
            // The state is taken once, and both the exception check and the success value read
            // that same taken object.
            val takenState = state.takeState()
            val exception = state.getExceptionalResult(takenState)
            val result = when {
                exception != null -> Result.failure(exception)
                else -> Result.success(state.getSuccessfulResult<Any?>(takenState))
            }
            when {
                // When directly is true, cont must be a DispatchedContinuation or the cast throws.
                // The inner continuation is resumed under its own thread-context elements instead
                // of being redispatched.
                directly -> {
                    val dc = cont as DispatchedContinuation<Any?>
                    val context = dc.continuation.context
                    val oldValue = updateThreadContext(context, dc.countOrElement)
                    val uCont =
                        if (oldValue !== NO_THREAD_ELEMENTS) dc.continuation.updateUndispatchedCompletion(
                            context,
                            oldValue
                        ) else null
                    try {
                        dc.continuation.resumeWith(result)
                    } finally {
                        // The old context is restored unless an undispatched completion is present
                        // and reports that it will clear the context itself.
                        if (uCont == null || uCont.clearThreadContext()) restoreThreadContext(context, oldValue)
                    }
                }

                else -> cont.resumeWith(result)
            }
        }

        @JvmStatic
        @Throws(ZipException::class)
        fun computeCrc(path: String, listener: ProgressMonitor?): Long {
            if (!Zip4jUtil.isStringNotNullAndNotEmpty(path)) {
                throw ZipException("input file is null or empty, cannot calculate CRC for the file")
            }
            var `in`: InputStream? = null;
            try {
                Zip4jUtil.checkFileReadAccess(path)

                `in` = FileInputStream(File(path))
                // The file is read in 16 KiB chunks, and each chunk's length is added to the
                // monitor. For example, a 40 KiB file reports 16, 16 and then 8 KiB.
                val bytes = ByteArray(16 * 1024)
                var len: Int
                val crc32 = CRC32()
                while (`in`!!.read(bytes).also { len = it } != -1) {
                    crc32.update(bytes, 0, len)
                    listener?.updateWorkCompleted(len.toLong())
                }
                return crc32.value
            } catch (e: IOException) {
                // Both I/O errors and any other exception surface as ZipException, so callers
                // handle a single type.
                throw ZipException(e)
            } catch (e: Exception) {
                throw ZipException(e)
            } finally {
                if (`in` != null) {
                    try {
                        `in`.close()
                    } catch (e: IOException) {
                        throw ZipException("error while closing the file after calculating crc")
                    }
                }
            }
        }

        @OptIn(InternalCoroutinesApi::class)
        @JvmStatic
        fun ensureActive(context: CoroutineContext) {
            val job = context[Job.Key]
            if (job != null && !job.isActive) {
                // Having no Job, or an active one, returns normally; only a finished or cancelled
                // Job throws its cancellation exception.
                throw job.getCancellationException()
            }
        }

        @JvmStatic
        fun checkParallelism(parallelism: Int) {
            // Zero and negative values throw IllegalArgumentException.
            require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
        }

        // compares two iterables lexicographical
        @JvmStatic
        fun compareIterables(iterable1: Iterable<Any>, iterable2: Iterable<Any>): Int {
            // This iterator walks the second iterable, despite its name.
            val first = iterable2.iterator()

            // If there are fewer elements in the other iterable, then it must be less than
            // this iterable

            // 如果其他可迭代对象中的元素较少，则它必须小于此可迭代对象
            for (o1 in iterable1) {
                val o2: Any
                try {
                    o2 = first.next()
                } catch (e: NoSuchElementException) {
                    return +1
                }
                val v1 = o1.toString()
                val v2 = o2.toString()
                // Elements are compared by their toString values, so the result is the string
                // difference, not just ±1. For example, 10 against 9 compares "10" with "9" and
                // returns a negative number.
                val r = v1.compareTo(v2)
                if (r != 0) return r
            }
            // All shared positions matched. A longer second iterable makes the first sort lower,
            // and equal lengths give 0.
            return if (first.hasNext()) {
                // 表明this小于转入集合长度，
                -1
            } else {
                0
            }
        }

        @JvmStatic
        fun <T : Comparable<T>> compareCollections(collection1: Collection<T>, collection2: Collection<T>): Int {
            // Size decides first, so any collection of two elements sorts above every collection
            // of one element.
            var r = collection1.size.compareTo(collection2.size)
            if (r != 0) return r
            // 两个都进行从小到大的排序。
            val set1 = toSortedSet(collection1)
            val set2 = toSortedSet(collection2)

            val iterator = set2.iterator()
            // Both sorted sets are walked in step. For example, {3,1} against {2,1} becomes [1,3]
            // against [1,2], and 3 against 2 gives a positive result.
            for (o1 in set1) {
                val o2 = iterator.next()
                r = o1.compareTo(o2)
                if (r != 0) return r
            }
            return 0
        }

        @JvmStatic
        fun isValidState(oldState: Int): Boolean = oldState == 1 || oldState == 2

        @JvmStatic
        suspend fun <T> Flow<T>.collectFirst(): T {
            val result = ObjectRef<Any?>()
            // NULL is a sentinel, so a flow whose first element is itself null can still be told
            // apart from an empty flow.
            result.element = NULL
            val collector = FirstCollector(result)
            try {
                collect(collector)
            } catch (e: AbortFlowException) {
                // Only an abort owned by this collector is swallowed; aborts from other collectors
                // propagate.
                if (e.owner !== collector) throw e
            }
            // An empty flow throws NoSuchElementException.
            if (result.element === NULL) throw NoSuchElementException("Expected at least one element")
            @Suppress("UNCHECKED_CAST")
            return result.element as T
        }

        // startCoroutine

        /**
         * 启动协程；出错时以失败结果恢复 completion 后重新抛出。
         */
        @JvmStatic
        fun Continuation<Unit>.startCoroutineSafely(completion: Continuation<*>) {
            try {
                ShellUtils.resumeCancellable(this.intercepted(), Unit, null)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun <R, T> (suspend R.() -> T).startBlock(receiver: R, completion: Continuation<T>) {
            try {
                // The coroutine is created with its receiver and completion, then intercepted and
                // resumed with Unit. On any error the completion is resumed with the failure
                // before the error is rethrown, so both sides see it.
                ShellUtils.resumeCancellable(createCoroutineUnintercepted(receiver, completion).intercepted(), Unit, null)
            } catch (e: Throwable) {
                (completion as BaseContinuationImpl).resumeWith(Result.failure(e))
                throw e
            }
        }

        /**
         * 取消上下文中的job
         */
        @JvmStatic
        fun CoroutineContext.cancelJob(
        ) {
            // With no Job in the context this does nothing.
            this[Job.Key]?.cancel(null)
        }

        @JvmStatic
        fun createNullScope(): CoroutineScope {
            // The scope has no Job, so nothing can cancel it as a whole.
            return ContextScope(EmptyCoroutineContext)
        }

        // channel

        // capacity 的特殊取值：0、Int.MAX_VALUE、-2、-1
        @JvmStatic
        fun <E> createChannel(capacity: Int = 0, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND) = when (capacity) {

            // Capacity 0 with SUSPEND gives a rendezvous channel. Any other overflow policy gets a
            // buffer of 1, because dropping needs a slot.
            0 -> {
                when (onBufferOverflow) {
                    BufferOverflow.SUSPEND -> Channel<E>(Channel.RENDEZVOUS)
                    else -> Channel<E>(1, onBufferOverflow)
                }
            }
            // Capacity -2 uses the default buffer with SUSPEND and a buffer of 1 otherwise.
            Int.MAX_VALUE -> Channel<E>(Channel.UNLIMITED)
            -2 -> Channel<E>(
                if (onBufferOverflow == BufferOverflow.SUSPEND) Channel.CHANNEL_DEFAULT_CAPACITY else 1,
                onBufferOverflow
            )
            -1 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                // Capacity -1 is only allowed with SUSPEND; any other policy throws.
                Channel<E>(Channel.CONFLATED)
            } else {
                throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
            }
            else -> when {
                // A single slot that drops the oldest value behaves like conflation, so capacity 1
                // with DROP_OLDEST maps to CONFLATED.
                capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST -> Channel<E>(Channel.CONFLATED)
                else -> Channel<E>(capacity, onBufferOverflow)
            }
        }


    }

    override fun evaluateBooleanCondition(
        opcode: Opcode,
        first: Operand,
        second: Operand
    ): Boolean {

        // Only a first operand of kind REG can satisfy any condition.
        if (first.kind() != ValueKind.REG) return false

        val register = second.value
        // When the second value is not Numeric, only code 15 applies, and then the result is
        // whether the first value is zero.
        if (register !is Numeric) {
            val value = first.value
            if (value is Numeric && opcode.code == 15) {
                return value.isZero()
            } else {
                return false
            }
        }

        val register1 = register
        when (opcode.code) {
            14, 16, 17, 18, 20, 21, 22 -> return register1.isZero()
            15 -> return Numeric.negate(-register1.value).isZero()
            23, 24, 25 -> {
                // This is true when the value fits a signed byte. For example, 127 gives true, and
                // 128 turns into -128 and gives false.
                val v: Int = register1.value
                return v.toByte().toInt() == v
            }

            else -> return false
        }
    }
}
