/*
 * Acts as one JavaCallback whose behaviour is picked by kind. 0 wraps a JS object for Java, 1
 * resolves a member asynchronously as a promise, and any other value loads a class at once. Every
 * branch reads its inputs from args by position and converts its result with the owner bridge.
 */
package app.v8.internal

import kotlinx.coroutines.Dispatchers
import v8bridge.JsObjectWrapper
import org.lormerex.autojspro.v8.j2v8.JavaCallback
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Object
import v8promise.PromiseUtil

class V8ProxyCallback(val owner: V8JavaBridge, val kind: Int) : JavaCallback {
    override fun invoke(receiver: V8Object?, args: V8Array): Any? {
        when (kind) {
            0 -> {
                val bridge = owner
                val target = args.get(0) as V8Object
                // Second argument is passed unchanged into the wrapper beside the target object.
                val from = args.getBoolean(1)
                return bridge.toJsObject(JsObjectWrapper(target, from))
            }
            1 -> {
                val bridge = owner
                val resolver = bridge.bridgeRegistry
                val loadMember = args.getString(0)
                val coroutine = ResolveMemberCoroutine(resolver, loadMember)
                // The member is resolved on Dispatchers.IO inside a promise tied to the resolver's
                // runtime; the promise is what goes back to JS.
                val runPromise =
                    PromiseUtil.runPromise(resolver.runtime,
                    Dispatchers.IO, coroutine)
                return bridge.toV8Value(runPromise)
            }
            else -> {
                val bridge = owner
                val resolver = bridge.bridgeRegistry
                val loadClass = args.getString(0)
                return bridge.toV8Value(resolver.loadClass(loadClass))
            }
        }
    }
}
