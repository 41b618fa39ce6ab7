// Stand-in for the native JS engine's J2V8 API (not served): a JS function, over a Rhino Function.
package org.lormerex.autojspro.v8.j2v8;

import org.mozilla.javascript.Function;

public class V8Function extends V8Object {
    protected V8Function(V8 v8, Function function) {
        super(v8, function);
    }

    /** Calls the function with receiver as this (the global object when null). */
    public Object call(V8Object receiver, Object... args) {
        return v8.call((Function) value, receiver, args);
    }

    @Override
    public V8Function twin() {
        return new V8Function(v8, (Function) value);
    }
}
