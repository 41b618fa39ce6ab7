// Stand-in for the native JS engine's J2V8 API (not served): a JS object, over a Rhino Scriptable.
package org.lormerex.autojspro.v8.j2v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object extends V8Value {
    protected V8Object(V8 v8, Scriptable object) {
        super(v8, object);
    }

    public Scriptable getScriptable() {
        return (Scriptable) value;
    }

    public Object get(String key) {
        return v8.toJava(ScriptableObject.getProperty(getScriptable(), key));
    }

    public V8Object add(String key, Object value) {
        ScriptableObject.putProperty(getScriptable(), key, v8.toJs(value));
        return this;
    }

    public V8Object twin() {
        return v8.wrap(getScriptable());
    }
}
