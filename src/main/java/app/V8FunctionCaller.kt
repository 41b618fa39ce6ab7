package app

import org.lormerex.autojspro.v8.j2v8.DeadRuntimeException
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object

object V8FunctionCaller {
    /** Calls the script's function with receiver as this; a released runtime throws DeadRuntimeException. */
    @JvmStatic
    fun call(v8: V8, function: V8Function, receiver: V8Object, params: Array<out Any?>): Any? {
        if (v8.isReleased) throw DeadRuntimeException()
        return function.call(receiver, *params)
    }
}
