package appcontext

import android.app.Application
import android.os.Handler
import android.os.Looper

/** Holds the application for code that has no context of its own, and posts to the main thread. */
class GlobalAppContext {
    companion object {
        private var application: Application? = null
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        fun set(app: Application) {
            application = app
        }

        fun get(): Application = application ?: throw IllegalStateException("GlobalAppContext is not set")

        fun post(block: () -> Unit) {
            handler.post(block)
        }
    }
}
