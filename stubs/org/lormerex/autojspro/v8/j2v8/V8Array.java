// Stand-in for the native JS engine's J2V8 API (not served): a JS array, over a Rhino array.
package org.lormerex.autojspro.v8.j2v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
    protected V8Array(V8 v8, Scriptable array) {
        super(v8, array);
    }

    /** A new empty JS array of the runtime. */
    public V8Array(V8 v8) {
        super(v8, v8.newArray(new Object[0]));
    }

    /** The element; a missing or undefined one is the undefined object. */
    public Object get(int index) {
        return v8.toJavaProperty(ScriptableObject.getProperty(getScriptable(), index));
    }

    public int length() {
        return ((Number) ScriptableObject.getProperty(getScriptable(), "length")).intValue();
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null || value instanceof V8Value ? null : Context.toString(value);
    }

    public int getInteger(int index) {
        return ((Number) get(index)).intValue();
    }

    public boolean getBoolean(int index) {
        return Context.toBoolean(v8.toJs(get(index)));
    }

    public V8Object getObject(int index) {
        return (V8Object) get(index);
    }

    public V8Array getArray(int index) {
        return (V8Array) get(index);
    }

    public V8Array push(Object value) {
        ScriptableObject.putProperty(getScriptable(), length(), v8.toJs(value));
        return this;
    }
}
