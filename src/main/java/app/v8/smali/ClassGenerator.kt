package app.v8.smali

import app.v8.internal.boxed
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import org.lormerex.autojspro.v8.util.V8JavaScriptDelegates

/** The smali text of a class that a script defines: its parts, each made from a Java member. */
object ClassGenerator {
    /** The type of the defined class's "delegates" field, which holds its JS object. */
    val delegatesType: String = DexTypes.internalName(V8JavaScriptDelegates::class.java)

    /** The registers that the types take: two for long and double, one for the others. */
    fun size(types: Array<Class<*>>): Int = types.sumOf { if (it == java.lang.Long.TYPE || it == java.lang.Double.TYPE) 2 else 1 }

    /** The parameter registers of the types as a range from p0 (this); p0 alone when there are none. */
    fun thisAndParameters(types: Array<Class<*>>): String = "{p0 .. p" + size(types) + "}"
}

object InterfaceSmali : (Class<*>) -> CharSequence {
    override fun invoke(type: Class<*>): CharSequence = ".implements L" + DexTypes.internalName(type) + ";"
}

/** A constructor with the super constructor's parameters and then the delegates, which it keeps. */
class ConstructorSmali(private val internalName: String, private val superType: Class<*>) : (Constructor<*>) -> CharSequence {
    override fun invoke(constructor: Constructor<*>): CharSequence {
        val types = constructor.parameterTypes
        val parameters = types.joinToString("") { DexTypes.descriptor(it) }
        return """
.method public constructor <init>(${parameters}L${ClassGenerator.delegatesType};)V
    .locals 1
    invoke-direct/range ${ClassGenerator.thisAndParameters(types)}, L${DexTypes.internalName(superType)};-><init>($parameters)V
    move-object/from16 v0, p${ClassGenerator.size(types) + 1}
    iput-object v0, p0, L$internalName;->delegates:L${ClassGenerator.delegatesType};
    return-void
.end method
"""
    }
}

/** super$name: calls the inherited method, so that JS can reach it from its override. */
object SuperMethodSmali : (Method) -> CharSequence {
    override fun invoke(method: Method): CharSequence {
        val types = method.parameterTypes
        val result = when {
            method.returnType == Void.TYPE -> "    return-void"
            !method.returnType.isPrimitive -> "    move-result-object v0\n    return-object v0"
            ClassGenerator.size(arrayOf(method.returnType)) == 2 -> "    move-result-wide v0\n    return-wide v0"
            else -> "    move-result v0\n    return v0"
        }
        return """
.method public super${'$'}${method.name}${DexTypes.methodDescriptor(method)}
    .locals 2
    invoke-super/range ${ClassGenerator.thisAndParameters(types)}, L${DexTypes.internalName(method.declaringClass)};->${method.name}${DexTypes.methodDescriptor(method)}
$result
.end method
"""
    }
}

/** An override that hands its arguments, boxed, to the JS function of the same name, and unboxes its result. */
class OverrideMethodSmali(private val internalName: String) : (Method) -> CharSequence {
    override fun invoke(method: Method): CharSequence {
        val text = StringBuilder()
        text.append("\n.method public ${method.name}${DexTypes.methodDescriptor(method)}\n    .locals 5\n")
        text.append("    iget-object v0, p0, L$internalName;->delegates:L${ClassGenerator.delegatesType};\n")
        text.append("    const-string v1, \"${method.name}\"\n")
        text.append("    const/16 v2, ${method.parameterCount}\n    new-array v2, v2, [Ljava/lang/Object;\n")
        var register = 1
        method.parameterTypes.forEachIndexed { i, type ->
            val size = ClassGenerator.size(arrayOf(type))
            text.append("    const/16 v3, $i\n")
            if (type.isPrimitive) {
                val box = DexTypes.internalName(boxed(type))
                text.append("    invoke-static/range {p$register .. p${register + size - 1}}, L$box;->valueOf(${DexTypes.descriptor(type)})L$box;\n")
                text.append("    move-result-object v4\n    aput-object v4, v2, v3\n")
            } else {
                text.append("    aput-object p$register, v2, v3\n")
            }
            register += size
        }
        text.append("    invoke-virtual {v0, v1, v2}, L${ClassGenerator.delegatesType};->callMethod(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;\n")
        text.append("    move-result-object v0\n")
        val type = method.returnType
        when {
            type == Void.TYPE -> text.append("    return-void\n")
            !type.isPrimitive -> text.append("    check-cast v0, ${DexTypes.descriptor(type)}\n    return-object v0\n")
            else -> {
                val box = if (type == java.lang.Boolean.TYPE || type == Character.TYPE) DexTypes.internalName(boxed(type)) else "java/lang/Number"
                val wide = ClassGenerator.size(arrayOf(type)) == 2
                text.append("    check-cast v0, L$box;\n")
                text.append("    invoke-virtual {v0}, L$box;->${type.name}Value()${DexTypes.descriptor(type)}\n")
                text.append(if (wide) "    move-result-wide v0\n    return-wide v0\n" else "    move-result v0\n    return v0\n")
            }
        }
        return text.append(".end method\n")
    }
}
