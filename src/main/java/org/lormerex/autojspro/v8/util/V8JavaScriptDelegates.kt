package org.lormerex.autojspro.v8.util

import app.v8.internal.V8JavaBridge
import org.lormerex.autojspro.v8.j2v8.V8Object

/** The JS object behind a class a script defined: the class's overridden methods call its functions. */
class V8JavaScriptDelegates(private val bridge: V8JavaBridge, val jsObject: V8Object) {
    fun callMethod(name: String, args: Array<Any?>): Any? =
        bridge.toJavaValue(jsObject.executeFunction(name, bridge.toV8Array(args)))
}
