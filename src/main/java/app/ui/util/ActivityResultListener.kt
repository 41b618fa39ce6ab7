/*
 * Listeners join and leave a Registry, and onResult passes each result to them in the order they
 * were added.
 */
package app.ui.util

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/** Hears an activity's results; the activity's registry hands each result to its listeners. */
fun interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    class Registry {
        // A copy-on-write list, so a listener can remove itself inside onResult, and that pass
        // still reaches every listener present when it began.
        private val listeners = CopyOnWriteArrayList<ActivityResultListener>()

        fun addListener(listener: ActivityResultListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: ActivityResultListener) {
            listeners.remove(listener)
        }

        fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
            listeners.forEach { it.onActivityResult(requestCode, resultCode, data) }
        }
    }
}
