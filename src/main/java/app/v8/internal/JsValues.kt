package app.v8.internal

import java.lang.reflect.Member
import java.lang.reflect.Modifier
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Array

/** Values that cross between Java and JS as they are. */
object JsValues {
    fun isPrimitiveValue(v: Any?): Boolean =
        v is String || v is Boolean || v is Int || v is Double || v is Long || v is Float || v is Short || v is Byte

    /** The arguments of the JS side's _construct for an object of the class. */
    fun constructArgs(runtime: V8, className: String): V8Array = V8Arrays.create(runtime, className)
}

object V8Arrays {
    fun create(v8: V8, vararg items: Any?): V8Array = V8Array(v8).apply { items.forEach { push(it) } }
}

fun toV8Array(runtime: V8, vararg items: Any?): V8Array = V8Arrays.create(runtime, *items)

/** The names of the instance members and of the static ones, each once, as two JS arrays. */
fun describeMembers(runtime: V8, members: Array<out Member>): Pair<V8Array, V8Array> {
    val (static, instance) = members.partition { Modifier.isStatic(it.modifiers) }
    return toV8Array(runtime, *instance.map { it.name }.distinct().toTypedArray()) to
            toV8Array(runtime, *static.map { it.name }.distinct().toTypedArray())
}

private val boxes = mapOf<Class<*>, Class<*>>(
    Int::class.javaPrimitiveType!! to Int::class.javaObjectType,
    Long::class.javaPrimitiveType!! to Long::class.javaObjectType,
    Double::class.javaPrimitiveType!! to Double::class.javaObjectType,
    Float::class.javaPrimitiveType!! to Float::class.javaObjectType,
    Short::class.javaPrimitiveType!! to Short::class.javaObjectType,
    Byte::class.javaPrimitiveType!! to Byte::class.javaObjectType,
    Boolean::class.javaPrimitiveType!! to Boolean::class.javaObjectType,
    Char::class.javaPrimitiveType!! to Char::class.javaObjectType,
)

/** The boxed class of a primitive type; any other type is itself. */
fun boxed(type: Class<*>): Class<*> = boxes[type] ?: type

/** A number from JS in the width that the Java type wants, and a one-letter string as a char. */
fun toJavaType(type: Class<*>, v: Any?): Any? = when (boxed(type)) {
    Int::class.javaObjectType -> (v as? Number)?.toInt() ?: v
    Long::class.javaObjectType -> (v as? Number)?.toLong() ?: v
    Double::class.javaObjectType -> (v as? Number)?.toDouble() ?: v
    Float::class.javaObjectType -> (v as? Number)?.toFloat() ?: v
    Short::class.javaObjectType -> (v as? Number)?.toShort() ?: v
    Byte::class.javaObjectType -> (v as? Number)?.toByte() ?: v
    Char::class.javaObjectType -> if (v is String && v.length == 1) v[0] else v
    else -> v
}

/** Converts the arguments in place to the parameter types, and gives them back. */
fun V8JavaBridge.convertArguments(args: Array<Any?>, types: Array<Class<*>>): Array<Any?> {
    args.indices.forEach { args[it] = toJavaType(types[it], args[it]) }
    return args
}

/** The superclasses of the class, from Object down to its direct superclass. */
fun Class<*>.superclassChain(): MutableList<Class<*>> =
    generateSequence(superclass) { it.superclass }.toMutableList().apply { reverse() }

/** The JS array's elements as Java values: see [V8JavaBridge.Companion.convertArray]. */
fun V8JavaBridge.convertArray(array: V8Array): Array<Any?> = V8JavaBridge.convertArray(this, array)
