package com.pridavo.bundle

import android.content.Intent
import appcontext.GlobalAppContext
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.inrt.ScriptActivity
import com.pridavo.lormerex.script.JavaScriptFileSource
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The script process's first work: runs the project's main script, a compiled UI script in its
 * activity, or a file copied out of the assets.
 * An error is logged to the global console.
 */
class InitAction(completion: Continuation<*>?) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val lormeRex = LormeRex.getInstance()
        try {
            val context = GlobalAppContext.get()
            val mainScript = AppState.config!!.mainScript
            if (!mainScript.endsWith(".js")) {
                // A compiled UI script runs in its activity.
                context.startActivity(
                    Intent(context, ScriptActivity::class.java)
                        .putExtra(ScriptActivity.EXTRA_SCRIPT_CLASS, mainScript)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                return Unit
            }
            val dir = File(context.filesDir, "project")
            val main = File(dir, AppState.config!!.mainScript)
            main.parentFile!!.mkdirs()
            context.assets.open("project/" + AppState.config!!.mainScript).use { input ->
                main.outputStream().use { input.copyTo(it) }
            }
            val config = ExecutionConfig().apply { workingDirectory = dir.path }
            lormeRex.scriptEngineService.execute(ScriptExecutionTask(JavaScriptFileSource(main), null, config))
        } catch (e: Exception) {
            lormeRex.globalConsole.error(e)
        }
        return Unit
    }
}
