/*
 * Cold flow that runs its stored suspending block on each collect call and passes it the
 * collector, so the block emits straight into it.
 */
package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class BuilderFlow<T> extends AbstractFlow<T> {
    public final kotlin.jvm.functions.Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

    public BuilderFlow(kotlin.jvm.functions.Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        this.block = (kotlin.jvm.functions.Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) (kotlin.jvm.functions.Function2) function2;
    }

    @Override
    public Object collect(FlowCollector<? super T> flowCollector, Continuation<? super Unit> continuation) {
        // The block's return value, which may be the suspension marker, is returned as is.
        return this.block.invoke(flowCollector, continuation);
    }
}
