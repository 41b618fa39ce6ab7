package com.pridavo.lormerex.execution

import android.app.Activity

/** How a script runs: its working directory, module path, debugging, and the activity of a UI script. */
class ExecutionConfig {
    var workingDirectory: String = ""
    var path: Array<String> = emptyArray()
    var debug: Boolean = false
    var uiScriptActivity: Class<out Activity>? = null
    var intentFlags: Int = 0
}

/** A released project's script runs without debugging. */
val ExecutionConfig.isRelease: Boolean
    get() = !debug
