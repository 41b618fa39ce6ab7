package runner

import android.content.Context
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionTask

/** Runs a task at once, on the calling thread's behalf, through the script controller. */
class TaskRunner(context: Context, task: ScriptExecutionTask) {
    val execution: ScriptExecution = LormeRex.getInstance().scriptEngineService.execute(task)
}
