/*
 * Runs once the engine has its runtime object: it attaches an event-loop pump driven by the given
 * looper, starts it, then checks the engine for an error that is already pending. When the pump
 * shuts down it calls a ShutdownHandler that forwards to the same onError callback, so the
 * immediate check and a later loop shutdown both report through one callback.
 */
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
    public final NodeJsEngine engine;

    @Override
    public final Object invoke(Object obj) {
        PlutoJS plutoJS = (PlutoJS) obj;
        Intrinsics.checkNotNullParameter(plutoJS, "plutoJs");
        ShutdownHandler shutdownHandler = new ShutdownHandler(this.onError, this.engine, plutoJS);
        Intrinsics.checkNotNullParameter(this.looper, "looper");
        // A runtime can own only one pump; a second start throws IllegalStateException instead of
        // replacing the existing pump.
        if (plutoJS.eventLoopPump == null) {
            PlutoJS.EventLoopPump eventLoopPump = plutoJS.new EventLoopPump(this.looper, shutdownHandler);
            plutoJS.eventLoopPump = eventLoopPump;
            eventLoopPump.scheduleNext();
            eventLoopPump.advance();
        } else {
            throw new IllegalStateException("Check failed.");
        }
        NodeJsEngine.checkPendingError(this.engine, plutoJS, this.onError);
        return Unit.INSTANCE;
    }

    public EngineStartAction(Looper looper, NodeJsEngine engine, Function1<? super Throwable, Unit> onError) {
        super(1);
        this.looper = looper;
        this.engine = engine;
        this.onError = (Function1<Throwable, Unit>) onError;
    }
}
