package com.pridavo.lormerex.v8

import app.v8.internal.CallJavaMethodCoroutine
import app.v8.internal.MethodMatcher
import app.v8.internal.V8JavaBridge
import app.v8.internal.convertArguments
import app.v8.internal.convertArray
import app.v8.internal.describeMembers
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlinx.coroutines.runBlocking
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Value
import v8util.ThreadModes
import v8util.parseThreadMode

/** Calls Java methods for scripts and describes a class's methods. */
class V8JavaMethods(val bridge: V8JavaBridge) {

    /**
     * Arguments: the target (a class name for a static method, or the JS object of a Java object),
     * the method's name, the arguments and the thread mode (sync, or main through the main thread).
     */
    fun callMethod(args: V8Array): V8Value {
        val target = bridge.toJavaValue(args.get(0))
        val name = args.getString(1)
        val isStatic = target is String
        val type = if (isStatic) bridge.bridgeRegistry.loadClass(target as String) else target!!.javaClass
        val receiver = if (isStatic) null else target
        val jsArgs = args.getArray(2)
        val javaArgs = bridge.convertArray(jsArgs)
        try {
            val method = MethodMatcher.select(
                javaArgs,
                type.methods.filter { it.name == name && Modifier.isStatic(it.modifiers) == isStatic }.map { MethodMatcher.Candidate(it) }
            ).member as Method
            bridge.convertArguments(javaArgs, method.parameterTypes)
            return when (val threadMode = args.getString(3).parseThreadMode()) {
                ThreadModes.SYNC -> bridge.toV8Value(invokeMethod(method, receiver, *javaArgs))
                ThreadModes.MAIN -> runBlocking {
                    CallJavaMethodCoroutine({ bridge.toV8Value(it) }, this@V8JavaMethods, method, receiver, javaArgs).invoke()
                } as V8Value
                else -> throw IllegalArgumentException("threadMode = $threadMode")
            }
        } finally {
            bridge.releaseArguments(javaArgs, false)
            jsArgs.close()
        }
    }

    fun invokeMethod(method: Method, receiver: Any?, vararg args: Any?): Any? = method.invoke(receiver, *args)

    /** The names of the class's public instance methods and of its static ones. */
    fun describeMethods(type: Class<*>): Pair<V8Array, V8Array> = describeMembers(bridge.runtime, type.methods)
}
