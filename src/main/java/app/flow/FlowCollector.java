/*
 * Receiver of flow values; emit may suspend and resumes through the continuation.
 */
package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface FlowCollector<T> {
    Object emit(T t, Continuation<? super Unit> continuation);
}
