/*
 * Minimal suspending stream: collect pushes each value into the given collector.
 */
package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface Flow<T> {
    Object collect(FlowCollector<? super T> flowCollector, Continuation<? super Unit> continuation);
}
