// Stand-in for the native JS engine's J2V8 API (not served): a handle on a value of a runtime, here
// a Rhino value.
package org.lormerex.autojspro.v8.j2v8;

public abstract class V8Value implements Releasable {
    protected V8 v8;
    protected Object value;
    private boolean released;

    protected V8Value(V8 v8, Object value) {
        this.v8 = v8;
        this.value = value;
    }

    public V8 getRuntime() {
        return v8;
    }

    public Object getValue() {
        return value;
    }

    public boolean isReleased() {
        return released || (v8 != null && v8 != this && v8.isReleased());
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void close() {
        release();
    }
}
