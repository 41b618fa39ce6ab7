/*
 * Links Java objects to V8 objects in two separate ways. One is by V8 object handle, stored in a
 * hidden property. The other is by a counter-issued integer id.
 */
package app.v8.internal

import app.v8.util.PropertyDefiner
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.lormerex.autojspro.v8.j2v8.V8
import org.lormerex.autojspro.v8.j2v8.V8Object

class JavaObjectRegistry(v8: V8) {
    private val objectsByHandle = android.util.LongSparseArray<Any>()
    private val handlesByObject = IdentityHashMap<Any, Int>()
    private val objectsById = android.util.SparseArray<Any>()
    private val nextId = AtomicInteger(0)
    private val propertyDefiner = PropertyDefiner(v8)

    /**
     * Stores the handle as a string property, which getJavaObject later parses back to a Long key.
     * The property is redefined through defineProperty so it is non-enumerable and
     * non-configurable. The V8 object is then made weak, and the attach count for that Java
     * object, keyed by identity, goes up by one.
     */
    fun attachJavaObject(v8Object: V8Object, javaObject: Any) {
        val handle = v8Object.objectHandle
        objectsByHandle.put(handle, javaObject)
        v8Object.add("\$java.object_id", handle.toString())

        val descriptor = V8Object(propertyDefiner.v8 as V8)
        descriptor.add("enumerable", false)
        descriptor.add("configurable", false)
        descriptor.add("writable", true)
        val args = V8Arrays.create(propertyDefiner.v8 as V8, v8Object, "\$java.object_id", descriptor)
        (propertyDefiner.definer as V8Object).executeObjectFunction("defineProperty", args)?.release()
        descriptor.release()
        // The descriptor and argument array are native V8 handles, so they are released right
        // after the defineProperty call.
        args.release()
        v8Object.setWeak()

        val current = handlesByObject[javaObject] ?: 0
        handlesByObject[javaObject] = current + 1
    }

    fun getJavaObject(v8Object: V8Object): Any? {
        val objectId = v8Object["\$java.object_id"]
        // An object without the hidden property yields null instead of a failed cast.
        if (objectId == V8.getUndefined()) return null
        return objectsByHandle.get((objectId as String).toLong())
    }

    fun get(id: Int): Any? = objectsById.get(id)

    fun register(javaObject: Any): Int {
        // The counter starts at 0 and is incremented first, so the first id is 1.
        val id = nextId.incrementAndGet()
        objectsById.put(id, javaObject)
        return id
    }
}
