/*
 * Turns the end of the event loop into a call on the handler: a non-null error is passed straight
 * on, and with no error the engine is first checked for a pending error, and null is passed only
 * when that check returns false.
 */
package app.engine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.lormerex.autojspro.v8.PlutoJS;

import kotlin.Unit;

public final class ShutdownHandler extends Lambda implements Function1 {
    public final PlutoJS plutoJS;
    public final Function1<Throwable, Unit> handler;
    public final NodeJsEngine engine;

    @Override
    public final Object invoke(Object obj) {
        Throwable error = (Throwable) obj;
        if (error != null) {
            this.handler.invoke(error);
        } else if (!NodeJsEngine.checkPendingError(this.engine, this.plutoJS, this.handler)) {
            this.handler.invoke(null);
        }
        return Unit.INSTANCE;
    }

    public ShutdownHandler(Function1<? super Throwable, Unit> handler, NodeJsEngine engine, PlutoJS plutoJS) {
        super(1);
        this.handler = (Function1<Throwable, Unit>) handler;
        this.engine = engine;
        this.plutoJS = plutoJS;
    }
}
