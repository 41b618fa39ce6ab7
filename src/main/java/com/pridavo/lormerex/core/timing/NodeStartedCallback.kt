package com.pridavo.lormerex.core.timing

import app.engine.NodeJsEngine
import jsruntime.Runtime
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object

/** Once Node.js has started, hands its process and require to the PlutoJS and the engine, before the main file runs. */
class NodeStartedCallback(
    private val engine: NodeJsEngine,
    private val js: PlutoJS,
    private val runtime: Runtime,
) : V8.NodeStarted {
    override fun onStarted(process: V8Object, require: V8Function) {
        js.process = process
        js.requireFunction = require
        engine.onAttach(js, runtime, process, require)
        engine.onEngineReady(js, runtime, process, require)
    }
}
