package androidx.core.content.res;

import jstask.V8Task;

import org.lormerex.autojspro.v8.PlutoJS;

/** PlutoJS's lambda (id 5): runs a task posted to its runtime, on the runtime's thread. */
public final class a_2 implements Runnable {
    private final V8Task task;
    private final PlutoJS plutoJS;
    private final int id;

    public a_2(V8Task task, PlutoJS plutoJS, int id) {
        this.task = task;
        this.plutoJS = plutoJS;
        this.id = id;
    }

    @Override
    public void run() {
        task.run(plutoJS.runtime);
    }
}
