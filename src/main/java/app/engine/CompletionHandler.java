package app.engine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class CompletionHandler extends Lambda implements Function1 {
    public final V8ScriptExecution execution;
    public final NodeJsEngine runtime;

    public CompletionHandler(NodeJsEngine v8LormerexEngine, V8ScriptExecution v8ScriptExecution) {
        super(1);
        this.runtime = v8LormerexEngine;
        this.execution = v8ScriptExecution;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        // The engine is destroyed before either report, for success and failure alike.
        this.runtime.destroy();
        // A null throwable means the script completed without error.
        if (th == null) {
            this.execution.reportSuccess();
        } else {
            this.execution.reportError(th);
        }
        return Unit.INSTANCE;
    }
}
