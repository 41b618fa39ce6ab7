package app.v8.internal

import java.lang.reflect.Constructor
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.util.V8Promise

/** Loads a class off the runtime's thread; gives its name. */
class ResolveClassCoroutine(private val resolver: ClassResolver, private val className: String) : suspend () -> Any? {
    override suspend fun invoke(): Any? = resolver.loadClass(className).name
}

/**
 * Resolves a member path such as java.lang.Integer.MAX_VALUE off the runtime's thread: gives
 * "field" or "method" for a public member of that name, or null.
 */
class ResolveMemberCoroutine(private val resolver: ClassResolver, private val memberPath: String) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val type = resolver.loadClass(memberPath.substringBeforeLast('.'))
        val name = memberPath.substringAfterLast('.')
        return when {
            type.fields.any { it.name == name } -> "field"
            type.methods.any { it.name == name } -> "method"
            else -> null
        }
    }
}

/** Constructs the object for the promise: see [createObjectInstance]. */
internal suspend fun V8Promise.createInstanceAsync(bridge: V8JavaBridge, args: Array<Any?>, closeArguments: V8Array, constructor: Constructor<*>) =
    bridge.createObjectInstance(this, args, closeArguments, constructor)
