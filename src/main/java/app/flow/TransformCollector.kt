package app.flow

import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Drops values while transform answers true for them; from the first value it refuses, every
 * value goes downstream. The flag is TransformFlow's, new for each collection.
 */
class TransformCollector(
    private val passing: BooleanRef,
    private val downstream: FlowCollector<Any?>,
    private val transform: Function2<*, *, *>,
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (passing.element || !(transform as suspend (Any?) -> Boolean)(value)) {
            passing.element = true
            downstream.emit(value)
        }
    }
}
