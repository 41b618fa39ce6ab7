/*
 * Builds a Java object from a constructor on the main thread, registers it, and settles the
 * promise with the new id or the thrown error.
 */
package app.v8.internal

import java.lang.reflect.Constructor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.util.V8Promise

internal suspend fun V8JavaBridge.createObjectInstance(promise: V8Promise, args: Array<Any?>, closeArguments: V8Array, constructor: Constructor<*>) {
    val id = try {
        // the constructor runs on the main thread
        references.register(withContext(Dispatchers.Main) {
            constructor.newInstance(*args)
        })
    } catch (t: Throwable) {
        promise.reject(t)
        return
    } finally {
        releaseArguments(args, false)
        closeArguments.close()
    }
    promise.resolve(id)
}
