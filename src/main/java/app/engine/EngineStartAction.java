package app.engine;

import android.os.Looper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import org.lormerex.autojspro.v8.PlutoJS;

import kotlin.Unit;

public final class EngineStartAction extends Lambda implements Function1 {
    public final Function1<Throwable, Unit> onError;
    public final Looper looper;
    public final NodeJsEngine runtime;

    @Override
    public final Object invoke(Object obj) {
        // Attaches an event-loop pump on the given looper to the started engine, then checks for a
        // pending error.
        PlutoJS plutoJS = (PlutoJS) obj;
        Intrinsics.checkNotNullParameter(plutoJS, "plutoJs");
        Looper looper = this.looper;
        Function1<Throwable, Unit> function1 = this.onError;
        ShutdownHandler shutdownHandler = new ShutdownHandler(function1, this.runtime, plutoJS);
        Intrinsics.checkNotNullParameter(looper, "looper");
        boolean z = false;
        // An engine may have only one pump; a second start throws IllegalStateException.
        if (plutoJS.eventLoopPump == null) {
            z = true;
        }
        if (z) {
            PlutoJS.EventLoopPump eventLoopPump = plutoJS.new EventLoopPump(looper, shutdownHandler);
            plutoJS.eventLoopPump = eventLoopPump;
            eventLoopPump.scheduleNext();
            eventLoopPump.advance();
        } else {
            throw new IllegalStateException("Check failed.".toString());
        }
        // Runs after the pump is installed; its return value is ignored here.
        NodeJsEngine.checkPendingError(this.runtime, plutoJS, this.onError);
        return Unit.INSTANCE;
    }

    public EngineStartAction(Looper looper2, NodeJsEngine v8LormerexEngine, Function1<? super Throwable, Unit> function1) {
        super(1);
        this.looper = looper2;
        this.runtime = v8LormerexEngine;
        this.onError = (Function1<Throwable, Unit>) function1;
    }
}
