package v8promise

import jsruntime.Runtime
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.util.V8Promise

object PromiseUtil {
    /** A JS promise of the runtime, settled on the runtime's thread with what the block returns or throws. */
    @JvmStatic
    fun promise(runtime: Runtime, block: suspend () -> Any?): V8Object {
        val parts = runtime.executeObjectScript(
            "(function () { var settle; var p = new Promise(function (resolve, reject) { settle = [resolve, reject] }); return [p, settle[0], settle[1]] })()"
        ) as V8Array
        val promise = parts.get(0) as V8Object
        val resolve = parts.get(1) as V8Function
        val reject = parts.get(2) as V8Function
        runtime.addPendingWork()
        GlobalScope.launch(Dispatchers.IO) {
            val result = runCatching { block() }
            runtime.post {
                runtime.removePendingWork()
                result.fold({ resolve.call(null, it) }, { reject.call(null, it.toString()) })
            }
        }
        return promise
    }

    /** A promise settled on the runtime's thread with what the coroutine, run in context, gives or throws. */
    @JvmStatic
    fun runPromise(runtime: Runtime, context: CoroutineContext, coroutine: suspend () -> Any?): V8Promise {
        val promise = V8Promise(runtime)
        runtime.launch(context) {
            try {
                promise.resolve(coroutine())
            } catch (e: Throwable) {
                promise.reject(e)
            }
        }
        return promise
    }
}
