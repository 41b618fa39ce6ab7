/*
 * Keeps a list of receivers and calls each one on send, counting those that return true. The JSON
 * serializer is passed along rather than applied, so a receiver turns the arguments into strings
 * only if it asks for them.
 */
package com.pridavo.lormerex.core.boardcast

import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** Broadcasts between running scripts: each listener gets the action and its arguments as JSON. */
object Broadcast {
    interface BroadcastReceiver {
        fun onBroadcast(action: String, arguments: Array<Any?>, serializer: BroadcastSerializer): Boolean
    }

    fun interface BroadcastSerializer {
        fun searialize(arguments: Array<Any?>): Array<String>
    }

    private val listeners = CopyOnWriteArrayList<BroadcastReceiver>()

    /**
     * Wraps each argument and quotes strings: "hi" becomes "\"hi\"", 3 becomes "3" and null
     * becomes "null".
     */
    private val json = BroadcastSerializer { arguments ->
        Array(arguments.size) { i -> JSONObject.wrap(arguments[i]).let { if (it is String) JSONObject.quote(it) else it.toString() } }
    }

    fun registerListener(listener: BroadcastReceiver) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: BroadcastReceiver) {
        listeners.remove(listener)
    }

    /** Returns how many listeners took it. */
    fun send(action: String, vararg arguments: Any?): Int =
        listeners.count { it.onBroadcast(action, arrayOf(*arguments), json) }
}
