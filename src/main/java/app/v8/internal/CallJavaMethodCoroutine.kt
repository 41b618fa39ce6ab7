/*
 * Runs a reflective Java method call on the main dispatcher through InvokeJavaMethodCoroutine,
 * then hands the result to a callback.
 */
package app.v8.internal

import com.pridavo.lormerex.v8.V8JavaMethods
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CallJavaMethodCoroutine(
    private val callback: (Any?) -> Any?,
    private val methods: V8JavaMethods,
    private val method: Method,
    private val receiver: Any?,
    private val args: Array<Any?>
) {
    suspend operator fun invoke(): Any? {
        // Only the invocation switches to Main; the callback runs after withContext returns, back
        // in the caller's context.
        val result = withContext(Dispatchers.Main) {
            InvokeJavaMethodCoroutine(methods, method, receiver, args).invoke()
        }
        return callback(result)
    }
}
