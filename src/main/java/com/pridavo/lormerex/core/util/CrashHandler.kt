package com.pridavo.lormerex.core.util

import android.content.Intent
import android.util.Log
import appcontext.GlobalAppContext

/** Shows an uncaught exception on the crash screen, then hands it to the handler that was there before. */
class CrashHandler(private val crashReportActivity: Class<*>) : Thread.UncaughtExceptionHandler {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            val context = GlobalAppContext.get()
            context.startActivity(
                Intent(context, crashReportActivity)
                    .putExtra("error", Log.getStackTraceString(e))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        previous?.uncaughtException(thread, e)
    }
}
