/*
 * On connection, stores the bound service's manager in ScriptService and hands it to every
 * callback queued while the connection was pending; on disconnection, clears the stored manager.
 */
package com.pridavo.lormerex

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import scriptservice.ScriptEngineManager

/** Keeps the bound service's manager and runs the callbacks that waited for it. */
class ScriptServiceConnection(private val context: Context) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val manager = service as ScriptEngineManager
        ScriptService.engineManager = manager
        // Drains the queue until poll returns null; a callback that throws is logged and the rest
        // still run.
        while (true) {
            val callback = ScriptService.pendingCallbacks.poll() ?: break
            try {
                callback(manager)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        ScriptService.engineManager = null
    }
}
