/*
 * Builds a JS promise from Java. A small script captures the promise's resolve and reject
 * functions, this object wraps the promise itself, and the two functions are kept for settling.
 * Creating the object adds one unit of pending work to the runtime. Settling removes that unit and
 * calls the chosen function on the runtime's thread.
 */
package org.lormerex.autojspro.v8.util

import jsruntime.Runtime
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object

/**
 * A JS promise that Java settles from any thread; it settles on the runtime's thread, which keeps
 * its loop alive until then.
 */
class V8Promise private constructor(private val runtime: Runtime, parts: V8Array) :
    V8Object(runtime, (parts.get(0) as V8Object).scriptable) {

    /**
     * The script returns [promise, resolve, reject], and the private constructor wraps element 0's
     * handle so that this object is the promise.
     */
    constructor(runtime: Runtime) : this(
        runtime,
        runtime.executeObjectScript(
            "(function () { var settle; var p = new Promise(function (resolve, reject) { settle = [resolve, reject] }); return [p, settle[0], settle[1]] })()"
        ) as V8Array
    )

    private val resolveFunction = parts.get(1) as V8Function
    private val rejectFunction = parts.get(2) as V8Function

    init {
        // The settle step removes this one unit again.
        runtime.addPendingWork()
    }

    fun resolve(value: Any?) = settle(resolveFunction, value)

    /**
     * The promise is rejected with the cause's text when there is a cause. For example, an
     * ExecutionException wrapping IOException("x") gives "java.io.IOException: x".
     */
    fun reject(error: Throwable) = settle(rejectFunction, (error.cause ?: error).toString())

    private fun settle(function: V8Function, value: Any?) {
        // On the runtime's thread this runs at once; from any other thread it is posted there.
        runtime.runOrPost {
            runtime.removePendingWork()
            function.call(null, value)
        }
    }
}
