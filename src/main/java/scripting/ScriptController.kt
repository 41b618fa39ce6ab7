package scripting

import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionTask

/** Runs script tasks and keeps the engines that run them. */
class ScriptController {
    fun execute(task: ScriptExecutionTask): ScriptExecution {
        throw UnsupportedOperationException("the script engine is not joined yet: ${task.source}")
    }

    companion object {
        @JvmField
        val instance = ScriptController()
    }
}
