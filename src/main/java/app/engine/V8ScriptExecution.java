/*
 * Runs one JavaScript task on a given looper: start() posts work that builds an engine for the
 * task's source, tags it with the config, initialises it and hands it the source. Completion
 * arrives through a CompletionHandler, which destroys the engine and reports success or error;
 * setup failures are caught and reported the same way. Each report method calls an overridable
 * on-method, which sends the base class notification.
 */
package app.engine;

import android.os.Handler;
import android.os.Looper;

import com.pridavo.lormerex.engine.ScriptEngine;
import com.pridavo.lormerex.engine.ScriptEngineManager;
import com.pridavo.lormerex.execution.ScriptExecution;
import com.pridavo.lormerex.execution.ScriptExecutionTask;
import com.pridavo.lormerex.script.JavaScriptSource;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public class V8ScriptExecution extends ScriptExecution.AbstractScriptExecution {
    public static final int FLAG = 0;
    /**
     * Null until the posted work creates the engine, so getEngine() returns null before then.
     */
    public ScriptEngine<?> engine;
    public final Looper looper;
    public final ScriptEngineManager scriptEngineManager;

    public V8ScriptExecution(ScriptEngineManager scriptEngineManager, Looper looper, ScriptExecutionTask task) {
        super(task);
        Intrinsics.checkNotNullParameter(scriptEngineManager, "scriptEngineManager");
        Intrinsics.checkNotNullParameter(task, "task");
        this.scriptEngineManager = scriptEngineManager;
        this.looper = looper;
    }

    public void reportError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        onError(e);
    }

    public void onError(Throwable e) {
        notifyException(e);
    }

    public void reportStart() {
        onStart();
    }

    public void onStart() {
        notifyStart();
    }

    public void reportSuccess() {
        onSuccess();
    }

    public void onSuccess() {
        notifySuccess(Unit.INSTANCE);
    }

    @Override
    public final ScriptEngine<?> getEngine() {
        return this.engine;
    }

    @Override
    public final void start() {
        // Nothing runs on the calling thread; creation and execution happen later on the looper's
        // thread, in post order.
        new Handler(this.looper).post(this::createEngineAndExecute);
    }

    /** On the looper's thread: makes the engine and runs the script; a failure is this execution's error. */
    private void createEngineAndExecute() {
        try {
            ScriptEngine<?> engine = this.scriptEngineManager.createEngineOfSourceOrThrow(getSource(), getId());
            this.engine = engine;
            engine.setTag("execution.config", getConfig());
            executeScript((NodeJsEngine) engine);
        } catch (Throwable e) {
            // The engine is still null if creation itself threw; otherwise it is destroyed before
            // the error is reported.
            if (this.engine != null) {
                this.engine.destroy();
            }
            reportError(e);
        }
    }

    public final void executeScript(NodeJsEngine v8LormerexEngine) {
        v8LormerexEngine.setTag("execute_path", getConfig().getWorkingDirectory());
        v8LormerexEngine.setTag("env_path", getConfig().getPath());
        v8LormerexEngine.init();
        v8LormerexEngine.setTag("source", getSource());
        // A source that is not a JavaScriptSource fails this cast with a ClassCastException, which
        // reaches the catch in createEngineAndExecute.
        JavaScriptSource source = (JavaScriptSource) getSource();
        CompletionHandler completionHandler = new CompletionHandler(v8LormerexEngine, this);
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(this.looper, "looper");
        v8LormerexEngine.executeScript(source, new EngineStartAction(this.looper, v8LormerexEngine, completionHandler));
        // Start is reported only after executeScript returns without throwing; a throw skips it
        // and takes the error path instead.
        reportStart();
    }
}
