package app.flow;

import s3.Unit;

import u3.Continuation;

public final class BuilderFlow<T> extends AbstractFlow<T> {
    public final c4.Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

    public BuilderFlow(c4.Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        // The cast only drops variance from the block's type; the block is stored as given.
        this.block = (c4.Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) (c4.Function2) function2;
    }
}
