package com.pridavo.lormerex.core.timing

import app.engine.NodeJsEngine
import app.v8.internal.V8JavaBridge
import jsruntime.Runtime
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.api.global.V8LormeRexGlobal
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object

/**
 * Once Node.js has started, hands its process and require to the PlutoJS, gives the script the app's
 * built-in objects (asset v8/v8autojs.js) and the Java bridge ($java), and tells the engine, before the main file runs.
 */
class NodeStartedCallback(
    private val engine: NodeJsEngine,
    private val js: PlutoJS,
    private val runtime: Runtime,
) : V8.NodeStarted {
    override fun onStarted(process: V8Object, require: V8Function) {
        js.process = process
        js.requireFunction = require
        val global = js.lormeRexGlobal
        global.engine = engine
        val setup = runtime.executeObjectScript(V8LormeRexGlobal.v8LormeRexSource.value) as V8Function
        global.host = setup.call(null, global.BuiltInObjects(js)) as V8Object
        global.emit = global.host.get("emit") as V8Function
        runtime.putGlobal("\$java", V8JavaBridge(runtime).internalObject)
        engine.onAttach(js, runtime, process, require)
        engine.onEngineReady(js, runtime, process, require)
    }
}
