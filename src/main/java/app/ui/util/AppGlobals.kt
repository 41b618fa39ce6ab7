package app.ui.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import appcontext.GlobalAppContext

/** The application and a main-thread handler, for code without a context of its own. */
object AppGlobals {
    val context: Context
        get() = GlobalAppContext.get()

    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
