/*
 * Collector whose emit always ends in a NullPointerException, since throwing null raises one; it
 * never accepts a value.
 */
package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class ThrowingCollector implements FlowCollector<Object> {
    @Override
    public final Object emit(Object obj, Continuation<? super Unit> continuation) {
        throw null;
    }
}
