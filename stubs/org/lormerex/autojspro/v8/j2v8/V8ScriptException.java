// Stand-in for the native JS engine's J2V8 API (not served): an error thrown by a script, with its
// JS stack.
package org.lormerex.autojspro.v8.j2v8;

public class V8ScriptException extends RuntimeException {
    private final String jsStackTrace;

    public V8ScriptException(String message, String jsStackTrace, Throwable cause) {
        super(message, cause);
        this.jsStackTrace = jsStackTrace;
    }

    public String toJSDetailString() {
        return getMessage() + "\n" + jsStackTrace;
    }
}
