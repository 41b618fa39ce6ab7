// Stand-in for the native JS engine's J2V8 API (not served): a Java method that JS calls, with a result.
package org.lormerex.autojspro.v8.j2v8;

public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
