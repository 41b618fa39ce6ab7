package com.pridavo.lormerex.core.util

import android.app.Application
import android.content.Context

/** The script service runs in its own process, named after the package with ":script". */
object Processes {
    fun isScriptProcess(context: Context): Boolean = Application.getProcessName().endsWith(":script")
}
