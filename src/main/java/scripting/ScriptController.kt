/*
 * Each execute starts a HandlerThread named after the script. It wraps the task's listener so that
 * success or an exception also quits that thread, then starts a V8ScriptExecution on the thread's
 * looper. The engine manager is built from the global app context on first use. stopAll and
 * forceStopAll call forceStop on a copy of the engine list.
 */
package scripting

import android.os.HandlerThread
import app.engine.V8ScriptExecution
import appcontext.GlobalAppContext
import com.pridavo.lormerex.engine.ScriptEngineManager
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionListener
import com.pridavo.lormerex.execution.ScriptExecutionTask

/** Runs each script task on a thread of its own, and keeps the engines that run them. */
class ScriptController {
    /**
     * Built lazily, on the first execute or stop call.
     */
    val engineManager by lazy { ScriptEngineManager(GlobalAppContext.get()) }

    fun execute(task: ScriptExecutionTask): ScriptExecution {
        // The thread must be started before its looper is read below.
        val thread = HandlerThread("script-" + task.source.name).apply { start() }
        val ending = object : ScriptExecutionListener {
            override fun onStart(execution: ScriptExecution) {
                task.listener?.onStart(execution)
            }

            override fun onSuccess(execution: ScriptExecution, result: Any?) {
                task.listener?.onSuccess(execution, result)
                // Quitting comes after forwarding the result, and quitSafely still lets messages
                // already queued run before the thread ends.
                thread.quitSafely()
            }

            override fun onException(execution: ScriptExecution, e: Throwable) {
                task.listener?.onException(execution, e)
                thread.quitSafely()
            }
        }
        // The new task keeps the original source and config but carries the wrapping listener.
        val execution = V8ScriptExecution(engineManager, thread.looper, ScriptExecutionTask(task.source, ending, task.config))
        execution.start()
        return execution
    }

    /** Asks each engine to stop. */
    fun stopAll() {
        // Iterating a copy keeps engines that leave the list while they stop from disturbing the
        // loop.
        engineManager.engines.toList().forEach { it.forceStop() }
    }

    /** Stops each engine for sure: asking past its patience terminates it. */
    fun forceStopAll() {
        // Each engine gets forceStop four times, where stopAll calls it once.
        engineManager.engines.toList().forEach { engine -> repeat(4) { engine.forceStop() } }
    }

    companion object {
        @JvmField
        val instance = ScriptController()
    }
}
