package node

import jstask.V8Task
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.j2v8.V8

/** Stops a script from inside its runtime: releases the PlutoJS, which ends its loop. */
class PlutoJSReleaseTask(private val js: PlutoJS) : V8Task {
    override fun run(v8: V8) {
        if (!js.released) {
            js.eventLoopPump?.let { pump ->
                pump.handler.removeCallbacks(pump.pollTask)
                pump.state = PlutoJS.ExecutionState.Finished.INSTANCE
                pump.onError.invoke(null)
            } ?: js.release()
        }
    }
}
