/*
 * Keeps a process-wide list of floating windows and ties each one to the running service: a window
 * gets onCreate with the service and its window manager as soon as both exist, whichever comes
 * first. onDestroy closes the listed windows but leaves them in the list, and removeWindow only
 * drops a window from the list without closing it.
 */
package com.pridavo.enhancedfloaty

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.view.WindowManager
import floaty.FloatWindow
import java.util.concurrent.CopyOnWriteArrayList

/** Holds the floating windows: a window added before the service is created is shown once it is. */
class FloatyService : Service() {
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        windows.forEach { it.onCreate(this, windowManager) }
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        windows.forEach { it.close() }
    }

    private val windowManager: WindowManager
        get() = getSystemService(WINDOW_SERVICE) as WindowManager

    companion object {
        /**
         * Copy-on-write, so another thread may add or remove a window while onCreate or onDestroy
         * is iterating.
         */
        private val windows = CopyOnWriteArrayList<FloatWindow>()
        private var instance: FloatyService? = null

        @JvmStatic
        fun addWindow(window: FloatWindow) {
            windows.add(window)
            instance?.let { window.onCreate(it, it.windowManager) }
        }

        @JvmStatic
        fun removeWindow(window: FloatWindow) {
            windows.remove(window)
        }
    }
}
