package v8bridge

import app.v8.internal.V8JavaBridge
import app.v8.internal.toJavaType
import java.lang.reflect.Method
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object
import v8runtime.FunctionTarget
import v8runtime.InterfaceInvocationHandler

/** A Java object that stands for a JS object. */
interface JavaRef {
    val target: V8Object
}

/** A JS object handed to Java as an object of its own; from tells whether it came from a script. */
class JsObjectWrapper(override val target: V8Object, val from: Boolean) : JavaRef

/**
 * Implements a Java interface with a JS object (each method calls its function of the same name), a
 * JS function (which implements every method) or a [JavaRef]. Calls run on the runtime's thread;
 * from another thread the caller waits for them.
 */
class ProxyInvocationHandler(private val bridge: V8JavaBridge, impl: Any) :
    InterfaceInvocationHandler(if (impl is V8Function) FunctionTarget(impl) else impl) {

    override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
        if (method.declaringClass == Any::class.java) {
            return when (method.name) {
                "equals" -> proxy === args!![0]
                "hashCode" -> System.identityHashCode(proxy)
                else -> "Proxy(" + proxy.javaClass.interfaces.joinToString { it.name } + ")"
            }
        }
        val task = FutureTask { callJs(method, args ?: emptyArray()) }
        bridge.runtime.runOrPost { task.run() }
        try {
            return task.get()
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
    }

    private fun callJs(method: Method, args: Array<Any?>): Any? {
        val result = when (val target = target) {
            is FunctionTarget -> target.function.call(null, *args.map { bridge.toJsObject(it) }.toTypedArray())
            else -> {
                val jsObject = if (target is JavaRef) target.target else target as V8Object
                if (jsObject.get(method.name) !is V8Function) {
                    throw UnsupportedOperationException("${method.name} is not implemented by the script")
                }
                val jsArgs = bridge.toV8Array(args)
                try {
                    jsObject.executeFunction(method.name, jsArgs)
                } finally {
                    jsArgs.release()
                }
            }
        }
        return toJavaType(method.returnType, bridge.toJavaValue(result))
    }
}
