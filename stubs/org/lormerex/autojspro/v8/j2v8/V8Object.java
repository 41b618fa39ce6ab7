// Stand-in for the native JS engine's J2V8 API (not served): a JS object, over a Rhino Scriptable.
package org.lormerex.autojspro.v8.j2v8;

import java.util.concurrent.atomic.AtomicLong;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object extends V8Value {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private final long objectHandle = nextHandle.getAndIncrement();

    protected V8Object(V8 v8, Scriptable object) {
        super(v8, object);
    }

    /** A new empty JS object of the runtime. */
    public V8Object(V8 v8) {
        super(v8, v8.newObject());
    }

    public Scriptable getScriptable() {
        return (Scriptable) value;
    }

    /** This handle's own number; another handle on the same JS object has another. */
    public long getObjectHandle() {
        return objectHandle;
    }

    public boolean isUndefined() {
        return false;
    }

    /** The property's value; a missing or undefined one is the undefined object. */
    public Object get(String key) {
        return v8.toJavaProperty(ScriptableObject.getProperty(getScriptable(), key));
    }

    public V8Object add(String key, Object value) {
        ScriptableObject.putProperty(getScriptable(), key, v8.toJs(value));
        return this;
    }

    public V8Object addNull(String key) {
        return add(key, null);
    }

    public V8Object addUndefined(String key) {
        return add(key, V8.getUndefined());
    }

    public void registerJavaMethod(JavaCallback callback, String name) {
        v8.define(getScriptable(), name, callback::invoke);
    }

    public void registerJavaMethod(JavaVoidCallback callback, String name) {
        v8.define(getScriptable(), name, (receiver, args) -> {
            callback.invoke(receiver, args);
            return V8.getUndefined();
        });
    }

    /** Calls the function property name with this object as this and the array's elements as arguments. */
    public Object executeFunction(String name, V8Array args) {
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) values[i] = args.get(i);
        return v8.call((Function) ScriptableObject.getProperty(getScriptable(), name), this, values);
    }

    /** As executeFunction, for a function that gives an object; any other result is null. */
    public V8Object executeObjectFunction(String name, V8Array args) {
        Object result = executeFunction(name, args);
        return result instanceof V8Object ? (V8Object) result : null;
    }

    /** Rhino's collector keeps the JS object as long as JS reaches it, so a weak handle needs nothing more. */
    public void setWeak() {
    }

    public V8Object twin() {
        return v8.wrap(getScriptable());
    }

    /** J2V8's undefined: the value of a missing property. */
    static final class UndefinedObject extends V8Object {
        UndefinedObject() {
            super(null, null);
            value = org.mozilla.javascript.Undefined.instance;
        }

        @Override
        public boolean isUndefined() {
            return true;
        }
    }
}
