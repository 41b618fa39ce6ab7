// Stand-in for the native JS engine's J2V8 API (not served): something that holds engine handles.
package org.lormerex.autojspro.v8.j2v8;

public interface Releasable {
    void release();

    void close();
}
