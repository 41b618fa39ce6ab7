/*
 * Connects a JavaScript runtime to Java by running a bundled script and registering Kotlin
 * callbacks on the object that script returns. Java values become JavaScript values through
 * toJsObject, toV8Value and wrapValue. JavaScript handles become Java values through toJavaValue
 * and toJavaValueClosing. Java objects cross the boundary as ids in the runtime's shared registry,
 * or as script objects linked with attachJavaObject. Several paths close V8 handles once they are
 * converted, so a caller must not reuse a handle after passing it in.
 */
package app.v8.internal

import appcontext.GlobalAppContext
import com.pridavo.pio.PFiles
import java.lang.reflect.Proxy
import org.lormerex.autojspro.v8.V8GeneratedClass
import org.lormerex.autojspro.v8.j2v8.JavaCallback
import org.lormerex.autojspro.v8.j2v8.JavaVoidCallback
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.j2v8.V8Value
import org.lormerex.autojspro.v8.util.V8JavaScriptDelegates
import v8runtime.FunctionTarget
import v8runtime.InterfaceInvocationHandler
import jsruntime.Runtime
import wrapper.ObjectWrapper

class V8JavaBridge(val runtime: Runtime) {

    companion object {

        /**
         * Read once on first use and shared by every bridge instance.
         */
        val scriptSource by lazy {
            PFiles.readAsset(GlobalAppContext.get().assets, "v8/v8java.js")
        }

        /**
         * Elements go through toJavaValueClosing, so a nested V8Array becomes a nested Array<Any?>
         * and converted handles are closed.
         */
        fun convertArray(h: V8JavaBridge, array: V8Array): Array<Any?> {
            return Array(array.length()) { i -> h.toJavaValueClosing(array.get(i)) }
        }
    }

    /**
     * Property initializers run before the init block, so this object and bridgeRegistry already
     * exist when the callbacks are registered.
     */
    val internalObject: V8Object = runtime.executeObjectScript(scriptSource, "lormerex:internal/v8java", 0)
    val objectWrapper = ObjectWrapper(runtime)
    val references: JavaObjectRegistry = runtime.javaObjectRegistry
    val bridgeRegistry = ClassResolver(this)

    init {
        // Each name below is a method the script can call: JavaCallback returns a value to
        // JavaScript, JavaVoidCallback returns nothing.
        bridgeRegistry.bridge.internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.getClassInfo(args)
        }, "getClassInfo")
        val javaMethods = bridgeRegistry.javaMethods
        javaMethods.bridge.internalObject.registerJavaMethod(JavaCallback { _, args ->
            javaMethods.callMethod(args)
        }, "__callMethod")
        val fieldAccess = bridgeRegistry.fieldAccess
        val fieldTarget = fieldAccess.bridge.internalObject
        fieldTarget.registerJavaMethod(JavaCallback { _, args ->
            fieldAccess.getField(args)
        }, "getField")
        fieldTarget.registerJavaMethod(JavaVoidCallback { _, args ->
            fieldAccess.setField(args)
        }, "setField")

        internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.createJavaObject(args)
        }, "__createJavaObject")
        // A round trip that turns a JavaScript value into a holder, which carries a registry id
        // when the value is a Java object.
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            toV8Value(toJavaValueClosing(args.get(0)))
        }, "__makeReference")
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.anyThreadWrapper(args)
        }, "__anyThreadWrapper")
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            wrapValue(args.getString(0), args.get(1))
        }, "__createValueHolder")
        internalObject.registerJavaMethod(JavaVoidCallback { _, args ->
            val array = args.getObject(0)
            // The array handle is closed even if conversion or assignment throws.
            try {
                setArrayElement(array, args.getInteger(1), args.get(2))
            } finally {
                array.close()
            }
        }, "__setArrayElement")
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.loadDex(args)
        }, "__loadDex")
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.loadJar(args)
        }, "__loadJar")
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.defineClass(args)
        }, "__defineClass")
        internalObject.registerJavaMethod(JavaCallback { _, args ->
            bridgeRegistry.classForName(args)
        }, "__classForName")
    }

    // wraps a value into a holder object of the form { value, javaClass }
    fun wrapValue(cls: String?, v: Any?): V8Object {
        // V8 numbers are doubles, so Long and Float are stored as Double while Byte and Short are
        // widened to Int. A Long above 2^53 loses precision. Any other type throws.
        val o = V8Object(runtime)
        when (v) {
            null -> o.addNull("value")
            V8.getUndefined() -> o.addUndefined("value")
            is Boolean -> o.add("value", v)
            is Byte -> o.add("value", v.toInt())
            is Short -> o.add("value", v.toInt())
            is Int -> o.add("value", v)
            is Long -> o.add("value", v.toDouble())
            is Float -> o.add("value", v.toDouble())
            is Double -> o.add("value", v)
            is String -> o.add("value", v)
            is V8Value -> o.add("value", v)
            else -> throw IllegalArgumentException(v.toString())
        }
        // Null javaClass marks a plain JavaScript value rather than a registered Java object.
        if (cls == null) {
            o.addNull("javaClass")
        } else {
            o.add("javaClass", cls)
        }
        return o
    }

    /**
     * Closes V8 handles in the arguments and recurses into nested arrays. Proxy targets that are
     * V8Values are closed only in loosenMode. FunctionTarget proxies are left alone.
     */
    fun releaseArguments(javaArray: Array<Any?>, loosenMode: Boolean) {
        javaArray.forEach { v ->
            if (v == null) return@forEach
            if (v is V8Value) return@forEach v.close()
            if (Proxy.isProxyClass(v::class.java) && loosenMode) {
                val handler = Proxy.getInvocationHandler(v) as InterfaceInvocationHandler
                when (val target = handler.target) {
                    is V8Value -> target.close()
                    is FunctionTarget -> {
                    }
                }
            } else if (v is Array<*>) {
                releaseArguments(v as Array<Any?>, loosenMode)
            }
        }
    }

    /**
     * Null maps to null and Long to Double. V8 values and primitives pass through unchanged. A
     * generated class yields its stored JavaScript object. Any other object gets a script-side
     * wrapper linked to it in the registry.
     */
    fun toJsObject(v: Any?): Any? {
        return v.takeIf { it != null }?.let {
            val type = it.javaClass
            if (it is Long) {
                it.toDouble()
            } else if (
                it is V8Value || JsValues.isPrimitiveValue(it)
            ) v else if (it is V8GeneratedClass) {
                // generated classes keep their JavaScript object in a "delegates" field
                val f1 = it::class.java.getDeclaredField("delegates")
                f1.isAccessible = true
                val delegates = f1.get(it) as V8JavaScriptDelegates
                delegates.jsObject
            } else {
                bridgeRegistry.ensureClassInfo(type)
                val i = JsValues.constructArgs(runtime, type.name)
                // If _construct fails, the argument array is still released and any release error
                // is swallowed, so the original exception is the one rethrown.
                val internalObj = try {
                    internalObject.executeObjectFunction("_construct", i)
                } catch (e: Throwable) {
                    try {
                        i.release()
                    } catch (ignored: Throwable) {
                    }
                    throw e
                }
                i.release()
                internalObj?.also { obj ->
                    references.attachJavaObject(obj, it)
                }
            }
        }
    }

    /**
     * Null, V8 values and primitives become holders with a null class. Other objects are
     * registered, and the holder carries their class name and id.
     */
    fun toV8Value(v: Any?): V8Value {
        if (v != null && v !is V8Value && !JsValues.isPrimitiveValue(v)) {
            // Unit is passed to JavaScript as undefined
            if (v is Unit) return wrapValue(null, V8.getUndefined())
            bridgeRegistry.ensureClassInfo(v.javaClass)
            val type = v.javaClass
            val id = references.register(v)
            return wrapValue(type.name, id)
        }
        return wrapValue(null, v)
    }

    fun setArrayElement(obj: V8Object, index: Int, v: Any?) {
        // The target must be a registered Java array, and the value is converted to its component
        // type before Array.set. An out-of-range index throws there.
        val array = references.getJavaObject(obj)
            ?: throw IllegalArgumentException("not a java object: $obj")
        val type = array::class.java
        if (!type.isArray) throw IllegalArgumentException("not a java array: $array")
        val v1 = toJavaType(type.componentType!!, v)
        java.lang.reflect.Array.set(array, index, v1)
        if (v is V8Value) v.close()
    }

    /**
     * Null and undefined give null, and a V8Array becomes a Java array. Other non-objects pass
     * through. A V8Object gives its registered Java object, or itself if it is not registered.
     */
    fun toJavaValue(v: Any?): Any? {
        return v.takeIf { it != null }?.let {
            if (it is V8Array) return@let convertArray(this, it)
            if (it !is V8Object) return@let it
            if (it.isUndefined) return@let null
            references.getJavaObject(it) ?: it
        }
    }

    fun toJavaValueClosing(v: Any?): Any? {
        val r = toJavaValue(v)
        // the JS handle is no longer needed once it was converted to another value
        if (v !== r && v is V8Value) {
            v.close()
        }
        return r
    }

    /**
     * Null elements are pushed as null. Every other element goes through toJsObject.
     */
    fun toV8Array(javaArray: Array<Any?>): V8Array {
        return V8Array(runtime).apply {
            javaArray.forEach {
                push(it?.let(::toJsObject))
            }
        }
    }

}
