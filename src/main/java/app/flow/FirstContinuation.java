/*
 * Resumption state for a collectFirst call, holding the collector and result reference that call
 * uses plus the label that tracks its progress.
 */
package app.flow;

import app.ui.FlowUtil;

import kotlin.jvm.internal.Ref.ObjectRef;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "kotlinx.coroutines.flow.FlowKt__ReduceKt", f = "Reduce.kt", l = {183}, m = "first")
public final class FirstContinuation<T> extends ContinuationImpl {
    public FirstCollector collector;
    public Object result;
    public ObjectRef resultRef;
    public int label;

    public FirstContinuation(Continuation<? super FirstContinuation> continuation) {
        super((Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label before re-entering collectFirst, which marks the call as a
        // resumption with the result just stored.
        this.label |= Integer.MIN_VALUE;
        return FlowUtil.collectFirst((Flow) null, this);
    }
}
