/*
 * Completion callback for one script run: given the error the run ended with, or null, it tears
 * down the engine and then reports the outcome to the owning execution.
 */
package app.engine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class CompletionHandler extends Lambda implements Function1 {
    public final V8ScriptExecution execution;
    public final NodeJsEngine engine;

    public CompletionHandler(NodeJsEngine engine, V8ScriptExecution execution) {
        super(1);
        this.engine = engine;
        this.execution = execution;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable error = (Throwable) obj;
        // The engine is destroyed first on both paths, so it is gone before either outcome is
        // reported.
        this.engine.destroy();
        if (error == null) {
            this.execution.reportSuccess();
        } else {
            this.execution.reportError(error);
        }
        return Unit.INSTANCE;
    }
}
