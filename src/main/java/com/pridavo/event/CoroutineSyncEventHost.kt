/*
 * Sends named events with their arguments to one listener, either on the caller's thread or in a
 * launched coroutine. An event runs synchronously when alwaysSync is set or its name maps to true
 * in asyncEvents; otherwise the call returns DEFAULT_RESULT at once. On the synchronous path the
 * listener may set consumed and result on the Event, and those values are read back into the
 * returned EventResult. Listener exceptions go to errorHandler when one is set.
 */
package com.pridavo.event

import android.os.SystemClock
import androidx.annotation.Keep
import app.event.EventHost
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CoroutineSyncEventHost(private val scope: CoroutineScope, private val listener: (event: Event) -> Boolean) : EventHost {

    companion object {
        /**
         * A single shared instance, returned for async dispatch, for listener failure and for
         * unhandled events; it equals what an unconsumed event with a null result yields, (null,
         * true).
         */
        private val DEFAULT_RESULT = EventHost.EventResult<Any?>(null, true)
    }

    var errorHandler: ((Throwable) -> Unit)? = null
    private val asyncEvents = ConcurrentHashMap<String, Boolean>()

    var alwaysSync = false

    fun emitInScope(event: String, scope: CoroutineScope, vararg args: Any?): EventHost.EventResult<Any?> {
        // A missing map entry counts as false, so unlisted names run async unless alwaysSync is
        // on.
        val sync = alwaysSync || asyncEvents[event] == true
        val e = Event(args, event, sync)
        if (!sync) {
            scope.launch {
                try {
                    listener.invoke(e)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    errorHandler?.invoke(e)
                }
            }
            return DEFAULT_RESULT
        }
        val begin = SystemClock.elapsedRealtime()
        var handled: Boolean
        try {
            handled = listener.invoke(e)
        } catch (e: Throwable) {
            errorHandler?.invoke(e)
            return DEFAULT_RESULT
        }
        val time = SystemClock.elapsedRealtime() - begin
        // A false return means nothing handled the event, so its consumed and result fields are
        // ignored.
        if (!handled) {
            return DEFAULT_RESULT
        }
        return EventHost.EventResult(e.result, !e.consumed)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> emitEvent(event: String, vararg args: Any?): EventHost.EventResult<T?> {
        return emitInScope(event, scope, *args) as EventHost.EventResult<T?>
    }

    @Keep
    data class Event(
            val arguments: Array<out Any?>,
            val name: String,
            val sync: Boolean,
            var consumed: Boolean = false,
            var result: Any? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Event

            // Arrays are compared by content, because a data class otherwise compares array
            // references.
            if (!arguments.contentEquals(other.arguments)) return false
            if (name != other.name) return false
            if (sync != other.sync) return false
            if (consumed != other.consumed) return false
            if (result != other.result) return false

            return true
        }

        override fun hashCode(): Int {
            var hash = arguments.contentHashCode()
            hash = 31 * hash + name.hashCode()
            hash = 31 * hash + sync.hashCode()
            hash = 31 * hash + consumed.hashCode()
            hash = 31 * hash + (result?.hashCode() ?: 0)
            return hash
        }
    }

}
