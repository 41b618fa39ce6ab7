package app.flow;

import o4.BufferOverflow;
import o4.ProducerScope;

import kotlin.Unit;

import kotlin.coroutines.CoroutineContext;

/**
 * Channel flow whose producer is the given block; context, capacity and overflow policy go to
 * ChannelFlow.
 */
public class BlockFlow<T> extends q4.ChannelFlow<T> {
    public final kotlin.jvm.functions.Function2<ProducerScope<? super T>, kotlin.coroutines.Continuation<? super Unit>, Object> block;

    @Override
    public final String toString() {
        StringBuilder d = androidx.activity.d_2.d("block[");
        d.append(this.block);
        d.append("] -> ");
        d.append(super.toString());
        return d.toString();
    }

    public BlockFlow(kotlin.jvm.functions.Function2<? super ProducerScope<? super T>, ? super kotlin.coroutines.Continuation<? super Unit>, ? extends Object> function2, CoroutineContext context, int i, BufferOverflow onBufferOverflow) {
        super(context, i, onBufferOverflow);
        // The double cast only drops variance; no runtime check happens.
        this.block = (kotlin.jvm.functions.Function2<ProducerScope<? super T>, kotlin.coroutines.Continuation<? super Unit>, Object>) (kotlin.jvm.functions.Function2) function2;
    }
}
