// Stand-in for the native JS engine's J2V8 API (not served): the runtime was released.
package org.lormerex.autojspro.v8.j2v8;

public class DeadRuntimeException extends IllegalStateException {
    public DeadRuntimeException() {
        super("the runtime is released");
    }
}
