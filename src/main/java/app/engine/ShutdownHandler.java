package app.engine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.lormerex.autojspro.v8.PlutoJS;

import kotlin.Unit;

public final class ShutdownHandler extends Lambda implements Function1 {
    public final PlutoJS engine;
    public final Function1<Throwable, Unit> handler;
    public final NodeJsEngine runtime;

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        if (th != null) {
            this.handler.invoke(th);
        } else if (!NodeJsEngine.checkPendingError(this.runtime, this.engine, this.handler)) {
            this.handler.invoke(null);
        }
        return Unit.INSTANCE;
    }

    public ShutdownHandler(Function1<? super Throwable, Unit> function1, NodeJsEngine v8LormerexEngine, PlutoJS plutoJS) {
        super(1);
        this.handler = (Function1<Throwable, Unit>) function1;
        this.runtime = v8LormerexEngine;
        this.engine = plutoJS;
    }
}
