/*
 * Starts one script through LormeRex's script engine service and mirrors whether it runs in a
 * state flow. start sets RUNNING, then stores the execution that execute returns. Both the success
 * and the exception callbacks go to ended, which sets STOPPED only for the execution stored last,
 * or when none is stored yet. A callback from an earlier start therefore cannot mark a newer run
 * as stopped. stopExecution force-stops an execution's engine on Dispatchers.Default.
 */
package floating

import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionListener
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.script.ScriptSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * STOPPED is the starting value; start sets RUNNING and ended sets STOPPED.
 */
enum class ScriptState { STOPPED, RUNNING, DISAPPEARED }

/** Starts one script again and again through the app's script controller, and tells whether it runs. */
class ScriptController(val source: ScriptSource, private val config: ExecutionConfig) : CoroutineScope by MainScope() {
    val state = MutableStateFlow(ScriptState.STOPPED)

    /**
     * The execution of the most recent start; each new start replaces it.
     */
    var execution: ScriptExecution? = null
        private set

    fun start() {
        val listener = object : ScriptExecutionListener {
            // Nothing to do here, because the state is already RUNNING before execute is called.
            override fun onStart(execution: ScriptExecution) {}

            override fun onSuccess(execution: ScriptExecution, result: Any?) = ended(execution)

            override fun onException(execution: ScriptExecution, e: Throwable) = ended(execution)
        }
        // This is set before execute, so a callback that fires while execute is running writes
        // STOPPED afterwards and is not overwritten.
        state.value = ScriptState.RUNNING
        execution = LormeRex.getInstance().scriptEngineService.execute(ScriptExecutionTask(source, listener, config))
    }

    private fun ended(ended: ScriptExecution) {
        // The identity check ignores executions replaced by a later start; a null field means the
        // run ended before execute returned its execution.
        if (execution == null || execution === ended) state.value = ScriptState.STOPPED
    }
}

/** Stops the execution's engine, off the main thread. */
suspend fun stopExecution(execution: ScriptExecution) = withContext(Dispatchers.Default) {
    // When the execution has no engine, nothing is stopped.
    execution.engine?.forceStop()
}
