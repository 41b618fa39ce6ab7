/*
 * Collector that keeps the first value and stops the flow: emit stores the value in the shared
 * reference, then throws AbortFlowException tagged with this collector.
 */
package app.flow;

import kotlin.jvm.internal.Ref.ObjectRef;

import kotlinx.coroutines.flow.internal.AbortFlowException;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class FirstCollector implements FlowCollector<Object> {
    public final ObjectRef result;

    public FirstCollector(ObjectRef objectRef) {
        this.result = objectRef;
    }

    @Override
    public final Object emit(Object obj, Continuation<? super Unit> continuation) {
        this.result.element = obj;
        throw new AbortFlowException(this);
    }
}
