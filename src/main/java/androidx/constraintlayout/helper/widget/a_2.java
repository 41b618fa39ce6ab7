package androidx.constraintlayout.helper.widget;

import app.engine.NodeJsEngine;
import app.engine.V8ScriptExecution;

import com.pridavo.lormerex.engine.ScriptEngine;

import org.lormerex.autojspro.v8.PlutoJS;

/**
 * The script runtime's lambdas, told apart by id: 6 is an event loop pump's poll, 7 an execution's
 * start on its looper (makes its engine and runs the script; a failure is the execution's error).
 */
public final class a_2 implements Runnable {
    private final Object owner;
    private final int id;

    public a_2(Object owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        if (id == 6) {
            ((PlutoJS.EventLoopPump) owner).advance();
        } else if (id == 7) {
            V8ScriptExecution execution = (V8ScriptExecution) owner;
            try {
                ScriptEngine<?> engine = execution.scriptEngineManager.createEngineOfSourceOrThrow(execution.getSource(), execution.getId());
                execution.engine = engine;
                engine.setTag("execution.config", execution.getConfig());
                execution.executeScript((NodeJsEngine) engine);
            } catch (Throwable e) {
                if (execution.engine != null) {
                    execution.engine.destroy();
                }
                execution.reportError(e);
            }
        }
    }
}
