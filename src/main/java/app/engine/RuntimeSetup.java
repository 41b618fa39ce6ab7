/*
 * Configures a freshly created runtime for the engine: registers the engine as its message and
 * post-message-exception callback, then copies every queued global into the runtime.
 */
package app.engine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import jsruntime.Runtime;

import kotlin.Unit;

public final class RuntimeSetup extends Lambda implements Function1 {
    public final NodeJsEngine engine;

    public RuntimeSetup(NodeJsEngine v8LormerexEngine) {
        super(1);
        this.engine = v8LormerexEngine;
    }

    @Override
    public final Object invoke(Object obj) {
        Runtime runtime = (Runtime) obj;
        Intrinsics.checkNotNullParameter(runtime, "v8");
        runtime.setOnMessageCallback(this.engine);
        runtime.setOnPostMessageExceptionCallback(this.engine);
        for (Map.Entry<String, Object> next : this.engine.pendingGlobals.entrySet()) {
            runtime.set(next.getKey(), next.getValue());
        }
        // Cleared after copying so the same globals are not set again if this runs for another
        // runtime; an empty map simply adds nothing.
        this.engine.pendingGlobals.clear();
        return Unit.INSTANCE;
    }
}
