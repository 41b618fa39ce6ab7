/*
 * Channel-backed flow whose producing code is a suspending block run against a ProducerScope.
 * Values that the block sends pass through a channel built from the context, capacity and overflow
 * policy held by ChannelFlow.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.internal.ChannelFlow;

import kotlin.Unit;

import kotlin.coroutines.CoroutineContext;

public class BlockFlow<T> extends ChannelFlow<T> {
    public final kotlin.jvm.functions.Function2<ProducerScope<? super T>, kotlin.coroutines.Continuation<? super Unit>, Object> block;

    @Override
    public final String toString() {
        StringBuilder d = new StringBuilder("block[");
        d.append(this.block);
        d.append("] -> ");
        d.append(super.toString());
        return d.toString();
    }

    public BlockFlow(kotlin.jvm.functions.Function2<? super ProducerScope<? super T>, ? super kotlin.coroutines.Continuation<? super Unit>, ? extends Object> function2, CoroutineContext context, int i, BufferOverflow onBufferOverflow) {
        super(context, i, onBufferOverflow);
        this.block = (kotlin.jvm.functions.Function2<ProducerScope<? super T>, kotlin.coroutines.Continuation<? super Unit>, Object>) (kotlin.jvm.functions.Function2) function2;
    }

    @Override
    protected ChannelFlow<T> create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        // When this flow is fused with other operators, it builds a copy that shares the same
        // block but uses the new buffer settings, so the block itself never changes.
        return new BlockFlow<>(this.block, context, capacity, onBufferOverflow);
    }

    @Override
    protected Object collectTo(ProducerScope<? super T> scope, kotlin.coroutines.Continuation<? super Unit> continuation) {
        // Collection only runs the block with the scope and continuation; its return value,
        // including a suspension marker, is passed back unchanged.
        return this.block.invoke(scope, continuation);
    }
}
