// Stand-in for the native JS engine's J2V8 API (not served): a JS array, over a Rhino array.
package org.lormerex.autojspro.v8.j2v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
    protected V8Array(V8 v8, Scriptable array) {
        super(v8, array);
    }

    public Object get(int index) {
        return v8.toJava(ScriptableObject.getProperty(getScriptable(), index));
    }

    public int length() {
        return ((Number) ScriptableObject.getProperty(getScriptable(), "length")).intValue();
    }
}
