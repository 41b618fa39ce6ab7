package app.flow;

import d4.ObjectRef;

import q4.AbortFlowException;

import s3.Unit;

import u3.Continuation;

public final class FirstCollector implements FlowCollector<Object> {
    public final ObjectRef result;

    public FirstCollector(ObjectRef objectRef) {
        this.result = objectRef;
    }

    @Override
    public final Object emit(Object obj, Continuation<? super Unit> continuation) {
        this.result.element = obj;
        // Keeps the value, then aborts upstream; the exception carries this collector to identify
        // it.
        throw new AbortFlowException(this);
    }
}
