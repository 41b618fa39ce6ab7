package jstask;

import org.lormerex.autojspro.v8.j2v8.V8;

/** Work to run on a runtime's thread. */
public interface V8Task {
    void run(V8 v8);
}
