package app.flow;

import s3.Unit;

import u3.Continuation;

/**
 * collect may return COROUTINE_SUSPENDED instead of finishing at once.
 */
public interface Flow<T> {
    Object collect(FlowCollector<? super T> flowCollector, Continuation<? super Unit> continuation);
}
