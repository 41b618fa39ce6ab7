/*
 * Flow that collects its source through a TransformCollector built from the downstream collector,
 * the transform function and a new boolean flag for each collection.
 */
package app.flow;

import kotlin.jvm.internal.Ref.BooleanRef;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class TransformFlow implements Flow {
    public final Flow source;
    public final kotlin.jvm.functions.Function2 transform;

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        BooleanRef ref = new BooleanRef();
        Object collect = this.source.collect(new TransformCollector(ref, flowCollector, this.transform), continuation);
        // A suspended source collect returns the suspension marker; any other result becomes Unit.
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }

    public TransformFlow(Flow flow, kotlin.jvm.functions.Function2 function2) {
        this.source = flow;
        this.transform = function2;
    }
}
