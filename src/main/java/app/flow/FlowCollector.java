package app.flow;

import s3.Unit;

import u3.Continuation;

/**
 * Called once per value; throwing from emit ends collection, as FirstCollector does.
 */
public interface FlowCollector<T> {
    Object emit(T t, Continuation<? super Unit> continuation);
}
