package app.v8.internal

import appcontext.GlobalAppContext
import com.pridavo.lormerex.v8.V8JavaMethods
import dalvik.system.DexClassLoader
import java.io.File
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import jsruntime.Runtime
import kotlinx.coroutines.Dispatchers
import org.lormerex.autojspro.v8.j2v8.JavaCallback
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Object
import v8promise.PromiseUtil

/** Finds the classes that a runtime's scripts use, and answers the bridge's calls about them. */
class ClassResolver(val bridge: V8JavaBridge) {
    val runtime: Runtime get() = bridge.runtime
    val javaMethods = V8JavaMethods(bridge)
    val fieldAccess = FieldAccess(bridge)
    val memberCache = MemberCache(bridge)
    /** The classes described to scripts, by name. */
    val classes = ConcurrentHashMap<String, Class<*>>()
    val loader = Loader()

    private val describeClass = V8ReflectCallback(this, 3)
    private val construct = V8ReflectCallback(bridge, 0)
    private val wrapAnyThread = V8ReflectCallback(bridge, 1)
    private val loadClassSync = V8ProxyCallback(bridge, 2)

    init {
        val internal = bridge.internalObject
        internal.registerJavaMethod(V8ReflectCallback(bridge, 2), "__resolveClass")
        internal.registerJavaMethod(V8ProxyCallback(bridge, 0), "__wrapJsObject")
        internal.registerJavaMethod(V8ProxyCallback(bridge, 1), "__resolveMember")
        internal.registerJavaMethod(JavaCallback { _, args ->
            bridge.toJsObject(bridge.references.get(args.getInteger(0)))
        }, "__fromId")
    }

    /** Dex and jar files that scripts load, each in its own DexClassLoader over the app's. */
    inner class Loader {
        private val loaders = CopyOnWriteArrayList<ClassLoader>()

        fun load(path: String): ClassLoader {
            val optimized = File(GlobalAppContext.get().codeCacheDir, "v8-dex").apply { mkdirs() }
            return DexClassLoader(path, optimized.path, null, javaClass.classLoader).also { loaders.add(0, it) }
        }

        fun loadClass(name: String): Class<*> {
            loaders.forEach { loader ->
                try {
                    return Class.forName(name, false, loader)
                } catch (ignored: ClassNotFoundException) {
                }
            }
            return Class.forName(name, false, javaClass.classLoader)
        }
    }

    fun loadClass(name: String): Class<*> = classes[name] ?: loader.loadClass(name).also { ensureClassInfo(it) }

    fun resolve(name: String): Class<*> = loadClass(name)

    /** Remembers the class, so that scripts can ask for its description by name. */
    fun ensureClassInfo(type: Class<*>) {
        classes.putIfAbsent(type.name, type)
    }

    fun getClassInfo(args: V8Array): Any? = describeClass.invoke(null, args)

    fun createJavaObject(args: V8Array): Any? = construct.invoke(null, args)

    fun anyThreadWrapper(args: V8Array): Any? = wrapAnyThread.invoke(null, args)

    fun classForName(args: V8Array): Any? = loadClassSync.invoke(null, args)

    fun loadDex(args: V8Array): Any? {
        loader.load(args.getString(0))
        return null
    }

    fun loadJar(args: V8Array): Any? = loadDex(args)

    /**
     * Defines className, extending superClassName and implementing the interfaces, with the named
     * methods overridden by JS; the promise settles with the dex file's path once it is written and
     * loaded.
     */
    fun defineClass(args: V8Array): Any? {
        val className = args.getString(0)
        val superClassName = args.getString(1)
        val interfaces = toStrings(args.get(2))!!
        val methods = toStrings(args.get(3))
        val output = File(File(GlobalAppContext.get().codeCacheDir, "v8-classes").apply { mkdirs() }, "$className.dex").path
        val coroutine = DefineClassCoroutine(className, this, superClassName, interfaces, methods, output)
        return bridge.toV8Value(PromiseUtil.runPromise(runtime, Dispatchers.IO) {
            coroutine()
            output
        })
    }

    private fun toStrings(v: Any?): List<String>? =
        (v as? V8Array)?.let { array -> List(array.length()) { array.getString(it) } }
}

/** The public fields of classes, instance and static apart. */
class MemberCache(val bridge: V8JavaBridge) {
    private val fields = ConcurrentHashMap<Class<*>, Map<String, Field>>()

    fun field(type: Class<*>, name: String): Field =
        fields.getOrPut(type) { type.fields.associateBy { it.name } }[name]
            ?: throw NoSuchFieldException("${type.name}.$name")

    fun describeFields(type: Class<*>): Pair<V8Array, V8Array> = describeMembers(bridge.runtime, type.fields)
}

/**
 * Reads and writes fields for scripts: the target is a class name for a static field, or the JS
 * object of a Java object.
 */
class FieldAccess(val bridge: V8JavaBridge) {
    private fun locate(target: Any?, name: String): Pair<Field, Any?> {
        val receiver = bridge.toJavaValue(target)
        if (receiver is String) {
            return bridge.bridgeRegistry.memberCache.field(bridge.bridgeRegistry.loadClass(receiver), name) to null
        }
        if (receiver == null || receiver is V8Object) throw IllegalArgumentException("not a java object: $receiver")
        return bridge.bridgeRegistry.memberCache.field(receiver.javaClass, name) to receiver
    }

    fun getField(args: V8Array): Any? {
        val (field, receiver) = locate(args.get(0), args.getString(1))
        return bridge.toV8Value(field.get(receiver))
    }

    fun setField(args: V8Array) {
        val (field, receiver) = locate(args.get(0), args.getString(1))
        field.set(receiver, toJavaType(field.type, bridge.toJavaValue(args.get(2))))
    }
}
