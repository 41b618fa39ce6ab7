/*
 * Calls one reflective Java method through V8JavaMethods.invokeMethod, spreading the stored
 * argument array as varargs.
 */
package app.v8.internal

import com.pridavo.lormerex.v8.V8JavaMethods
import java.lang.reflect.Method

internal class InvokeJavaMethodCoroutine(
    private val methods: V8JavaMethods,
    private val method: Method,
    private val receiver: Any?,
    private val args: Array<Any?>
) {
    suspend operator fun invoke(): Any? {
        return methods.invokeMethod(method, receiver, *args)
    }
}
