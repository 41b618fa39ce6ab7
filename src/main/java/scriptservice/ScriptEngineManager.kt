package scriptservice

import android.os.Binder
import com.pridavo.lormerex.execution.ScriptExecutionTask

/** What the script service offers the processes bound to it. */
interface ScriptEngineManager {
    /** Returns the execution's id, or -1 when it has none yet. */
    fun execute(task: ScriptExecutionTask, immediately: Boolean): Int

    abstract class Stub : Binder(), ScriptEngineManager
}
