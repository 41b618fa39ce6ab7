package com.pridavo.bundle

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Gives memory back when the system asks for it. */
class MemoryTrimAction(completion: Continuation<*>?) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        MemoryMonitor.trim()
        return Unit
    }
}
