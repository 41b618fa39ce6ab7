/*
 * Finds the current process name and whether the process runs 64-bit, on old and new API levels
 * alike. getProcessName uses the platform API on 9 and up. Below that it tries a reflective
 * ActivityThread call, then falls back to matching the pid in ActivityManager's process list. It
 * caches the first non-null result in processName. is64Bit is computed once, on first read, by
 * Is64BitProvider.
 */
package app.runtime

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

object ProcessUtils {

    /**
     * Written only when a lookup yields a name, so a failed lookup is tried again on the next
     * call.
     */
    @Volatile
    var processName: String? = null
    /**
     * lazy takes the provider object as its initializer, so invoke runs once and its answer is
     * kept.
     */
    val is64Bit by lazy(Is64BitProvider)

    fun getProcessName(context: Context): String {
        processName?.let { return it }
        val name: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 9
            Application.getProcessName()
        } else {
            try {
                Class.forName("android.app.ActivityThread").getDeclaredMethod("currentProcessName")
                    .invoke(null) as String
            } catch (e: Throwable) {
                e.printStackTrace()
                val pid = android.os.Process.myPid()
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // runningAppProcesses may be null or hold no entry for this pid; either way the
                // method returns an empty string and caches nothing.
                val info = am.runningAppProcesses?.firstOrNull { it.pid == pid }
                info?.processName
            }
        }
        if (name != null) processName = name
        return name ?: ""
    }

    object Is64BitProvider : () -> Boolean {
        override fun invoke(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23
                android.os.Process.is64Bit()
            } else {
                try {
                    val cls = Class.forName("dalvik.system.VMRuntime")
                    val runtime = cls.getDeclaredMethod("getRuntime").invoke(null)
                    cls.getDeclaredMethod("is64Bit").invoke(runtime) as? Boolean ?: false
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
    }
}
