package app.v8.smali

import java.lang.reflect.Method
import java.lang.reflect.Modifier

/** Java types as dex names them, and the methods that a defined class can override. */
object DexTypes {
    /** Adds the public and protected instance methods that are not final, each signature once. */
    @JvmStatic
    fun addOverridable(methods: Sequence<Method>, into: MutableList<Method>, seenNames: MutableSet<String>) {
        methods.filter {
            val modifiers = it.modifiers
            (Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)) && !Modifier.isStatic(modifiers) &&
                    !Modifier.isFinal(modifiers) && !it.isSynthetic
        }.forEach { if (seenNames.add(it.name + methodDescriptor(it))) into.add(it) }
    }

    /** The internal name: java/lang/Object, or the descriptor of an array class. */
    @JvmStatic
    fun internalName(type: Class<*>): String = type.name.replace('.', '/')

    /** The type descriptor: I, [I or Ljava/lang/Object;. */
    @JvmStatic
    fun descriptor(type: Class<*>): String = when {
        type.isArray -> internalName(type)
        type.isPrimitive -> primitives.getValue(type)
        else -> "L" + internalName(type) + ";"
    }

    /** The method's descriptor without its name: (I)V. */
    @JvmStatic
    fun methodDescriptor(method: Method): String = "(" + method.parameterTypes.joinToString("") { descriptor(it) } + ")" + descriptor(method.returnType)

    private val primitives = mapOf(
        Void.TYPE to "V", Integer.TYPE to "I", java.lang.Long.TYPE to "J", java.lang.Boolean.TYPE to "Z",
        java.lang.Byte.TYPE to "B", java.lang.Short.TYPE to "S", Character.TYPE to "C",
        java.lang.Float.TYPE to "F", java.lang.Double.TYPE to "D"
    )
}
