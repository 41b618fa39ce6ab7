/*
 * Serves JavaScript calls that create Java instances, wrap V8 values, resolve a class
 * asynchronously and describe a class to the JS side, chosen by kind. For kind 0, an interface
 * becomes a Proxy around a JS or Java implementation. Otherwise MethodMatcher picks a constructor
 * that runs synchronously, on the main thread, or in a coroutine settling a V8Promise. Instances
 * are registered with bridge.references before they are returned. The last branch returns a
 * V8Object of method and field descriptors, flags, nested class names and the superclass name.
 */
package app.v8.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import v8bridge.JavaRef
import v8bridge.ProxyInvocationHandler
import org.lormerex.autojspro.v8.V8GeneratedClass
import org.lormerex.autojspro.v8.api.util.V8ValueHolder
import org.lormerex.autojspro.v8.j2v8.JavaCallback
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.j2v8.V8Value
import org.lormerex.autojspro.v8.util.V8EventSource
import org.lormerex.autojspro.v8.util.V8Promise
import v8promise.PromiseUtil
import v8util.ThreadModes
import v8util.parseThreadMode
import java.lang.reflect.Constructor
import java.lang.reflect.Proxy

/**
 * owner is cast to V8JavaBridge for kinds 0 to 2 and to ClassResolver otherwise, so a mismatched
 * owner throws ClassCastException.
 */
class V8ReflectCallback(val owner: Any, val kind: Int) : JavaCallback {
    override fun invoke(receiver: V8Object?, args: V8Array): Any? {
        when (kind) {
            0 -> {
                val bridge = owner as V8JavaBridge
                // Arguments by position: class name, array of constructor arguments, thread mode
                // string.
                val className = args.getString(0)
                val clazz = bridge.bridgeRegistry.loadClass(className)
                val jsConstructorArgs = args.getArray(1)
                val threadMode = args.getString(2).parseThreadMode()
                val result: Any = if (clazz.isInterface) {
                    val jsImpl = jsConstructorArgs.getObject(0)
                    var impl: Any = jsImpl
                    // When the JS object converts to a JavaRef, that Java object becomes the
                    // implementation and the JS handle is closed; otherwise the V8Object itself is
                    // handed to the handler.
                    when (val converted = bridge.toJavaValue(impl)) {
                        is JavaRef -> {
                            jsImpl.close()
                            impl = converted
                        }
                    }
                    val instance = Proxy.newProxyInstance(
                        clazz.classLoader, arrayOf(clazz),
                        ProxyInvocationHandler(bridge, impl)
                    )
                    // Only the argument array is closed here; jsImpl stays open when it is the
                    // implementation.
                    jsConstructorArgs.close()
                    bridge.references.register(instance)
                } else {
                    val constructorArgs = bridge.convertArray(jsConstructorArgs)
                    val constructor =
                        MethodMatcher.select(constructorArgs, clazz.constructors.map { MethodMatcher.Candidate(it) })
                            .member as Constructor<*>
                    bridge.convertArguments(constructorArgs, constructor.parameterTypes)
                    // COROUTINE returns the promise at once; the finally block below covers only
                    // SYNC and MAIN, so releasing both argument forms on this path falls to the
                    // call that receives them.
                    if (threadMode == ThreadModes.COROUTINE) {
                        val promise = V8Promise(bridge.runtime)
                        bridge.runtime.launch {
                            promise.createInstanceAsync(bridge, constructorArgs, jsConstructorArgs, constructor)
                        }
                        promise
                    } else {
                        try {
                            val javaObject = when (threadMode) {
                                ThreadModes.SYNC -> constructor.newInstance(
                                    *constructorArgs
                                )
                                // Blocks the calling thread until the constructor has run on the
                                // main dispatcher.
                                ThreadModes.MAIN -> runBlocking(Dispatchers.Main) {
                                    constructor.newInstance(*constructorArgs)
                                }
                                else -> throw IllegalArgumentException("threadMode = $threadMode")
                            }
                            bridge.references.register(javaObject)
                        } finally {
                            bridge.releaseArguments(constructorArgs, false)
                            jsConstructorArgs.close()
                        }
                    }
                }
                return result
            }
            1 -> {
                val bridge = owner as V8JavaBridge
                val target = args.get(0) as V8Value
                // Any V8 value, primitive or object, is wrapped in a holder and exposed as a JS
                // object.
                return bridge.toJsObject(V8ValueHolder(target))
            }
            2 -> {
                val bridge = owner as V8JavaBridge
                val resolver = bridge.bridgeRegistry
                val loadClass = args.getString(0)
                val coroutine = ResolveClassCoroutine(resolver, loadClass)
                // Same pattern as member resolution: class loading runs on Dispatchers.IO and JS
                // receives a promise.
                val runPromise = PromiseUtil.runPromise(resolver.runtime, Dispatchers.IO, coroutine)
                return bridge.toV8Value(runPromise)
            }
            else -> {
                val cls = owner as ClassResolver
                val className = args.getString(0)
                // Cached classes skip loading; an unknown name returns null to JS instead of
                // raising.
                val clazz = cls.classes[className] ?: try {
                    cls.loadClass(className)
                } catch (e: ClassNotFoundException) {
                    return null
                }
                val resultObject = V8Object(cls.runtime)
                // Instance and static member descriptors of the class for the JS side
                val (methods, staticMethods) = cls.javaMethods.describeMethods(clazz)
                val mc = cls.memberCache
                val (v8Object, v8Static) = mc.describeFields(clazz)
                resultObject.add("methods", methods)
                // add stores the descriptor in resultObject, so the local handle can be released
                // right after; each of the four descriptors follows this add-then-release order.
                methods.release()
                resultObject.add("staticMethods", staticMethods)
                staticMethods.release()
                resultObject.add("fields", v8Object)
                v8Object.release()
                resultObject.add("staticFields", v8Static)
                v8Static.release()
                resultObject.add("isEventSource", V8EventSource::class.java.isAssignableFrom(clazz))
                resultObject.add("isArray", clazz.isArray)
                // interfaces lists only directly declared interfaces, so a class that gets
                // V8GeneratedClass through a superclass reports false.
                resultObject.add("isGenerated", clazz.interfaces.contains(V8GeneratedClass::class.java))
                // Nested classes are passed by binary name, for example Outer$Inner, not as class
                // objects.
                val declaredClasses = toV8Array(
                    cls.runtime,
                    *clazz.declaredClasses
                        .map { it.name }
                        .toTypedArray()
                )
                resultObject.add("declaredClasses", declaredClasses)
                declaredClasses.release()
                // superclass is null for Object, interfaces and primitive types, and then the key
                // is left out.
                if (clazz.superclass != null) {
                    resultObject.add("superclass", clazz.superclass.name)
                }
                return resultObject
            }
        }
    }
}
