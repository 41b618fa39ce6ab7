package app.engine;

import c4.Function1;

import d4.Lambda;

import org.lormerex.autojspro.v8.PlutoJS;

import s3.Unit;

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
        this.handler = (Function1<Throwable, Unit>) function1;
        this.runtime = v8LormerexEngine;
        this.engine = plutoJS;
        super(1);
    }
}
