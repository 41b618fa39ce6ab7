package app.flow;

import d4.BooleanRef;

import s3.Unit;

import u3.Continuation;

import v3.CoroutineSingletons;

public final class TransformFlow implements Flow {
    public final Flow source;
    public final c4.Function2 transform;

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A new flag for each collect call, so repeated collections don't share state.
        BooleanRef ref = new BooleanRef();
        Object collect = this.source.collect(new TransformCollector(ref, flowCollector, this.transform), continuation);
        // If suspended, the marker is passed up so the caller waits; otherwise collection is done.
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }

    public TransformFlow(Flow flow, c4.Function2 function2) {
        this.source = flow;
        this.transform = function2;
    }
}
