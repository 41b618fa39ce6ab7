package m4

import java.lang.reflect.Method
import java.lang.reflect.Modifier

/** Java types as dex names them, and the methods that a defined class can override. */
object a0_2 {
    /** Adds the public and protected instance methods that are not final, each signature once. */
    @JvmStatic
    fun f(methods: Sequence<Method>, into: MutableList<Method>, seenNames: MutableSet<String>) {
        methods.filter {
            val modifiers = it.modifiers
            (Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)) && !Modifier.isStatic(modifiers) &&
                    !Modifier.isFinal(modifiers) && !it.isSynthetic
        }.forEach { if (seenNames.add(it.name + d(it))) into.add(it) }
    }

    /** The internal name: java/lang/Object, or the descriptor of an array class. */
    @JvmStatic
    fun c(type: Class<*>): String = type.name.replace('.', '/')

    /** The type descriptor: I, [I or Ljava/lang/Object;. */
    @JvmStatic
    fun b(type: Class<*>): String = when {
        type.isArray -> c(type)
        type.isPrimitive -> primitives.getValue(type)
        else -> "L" + c(type) + ";"
    }

    /** The method's descriptor without its name: (I)V. */
    @JvmStatic
    fun d(method: Method): String = "(" + method.parameterTypes.joinToString("") { b(it) } + ")" + b(method.returnType)

    private val primitives = mapOf(
        Void.TYPE to "V", Integer.TYPE to "I", java.lang.Long.TYPE to "J", java.lang.Boolean.TYPE to "Z",
        java.lang.Byte.TYPE to "B", java.lang.Short.TYPE to "S", Character.TYPE to "C",
        java.lang.Float.TYPE to "F", java.lang.Double.TYPE to "D"
    )
}
