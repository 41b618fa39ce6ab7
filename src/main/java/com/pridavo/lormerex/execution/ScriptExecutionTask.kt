package com.pridavo.lormerex.execution

import com.pridavo.lormerex.script.ScriptSource

/** What to run, how, and who hears of its start and end. */
class ScriptExecutionTask(
    val source: ScriptSource,
    val listener: ScriptExecutionListener?,
    val config: ExecutionConfig,
)
