package v8promise

import jsruntime.Runtime
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.util.V8Promise

object PromiseUtil {
    /** A JS promise of the runtime, settled on the runtime's thread with what the block returns or throws. */
    @JvmStatic
    fun promise(runtime: Runtime, block: suspend () -> Any?): V8Object = runPromise(runtime, Dispatchers.IO, block)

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
