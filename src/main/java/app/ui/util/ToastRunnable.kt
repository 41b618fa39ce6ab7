package app.ui.util

import android.widget.Toast

/** Shows a short toast of a string resource, when run on the main thread. */
class ToastRunnable(private val messageId: Int) : Runnable {
    override fun run() {
        Toast.makeText(AppGlobals.context, messageId, Toast.LENGTH_SHORT).show()
    }
}
