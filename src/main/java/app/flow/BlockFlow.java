package app.flow;

import o4.BufferOverflow;
import o4.ProducerScope;

import s3.Unit;

import u3.CoroutineContext;

/**
 * Channel flow whose producer is the given block; context, capacity and overflow policy go to
 * ChannelFlow.
 */
public class BlockFlow<T> extends q4.ChannelFlow<T> {
    public final c4.Function2<ProducerScope<? super T>, u3.Continuation<? super Unit>, Object> block;

    @Override
    public final String toString() {
        StringBuilder d = androidx.activity.d_2.d("block[");
        d.append(this.block);
        d.append("] -> ");
        d.append(super.toString());
        return d.toString();
    }

    public BlockFlow(c4.Function2<? super ProducerScope<? super T>, ? super u3.Continuation<? super Unit>, ? extends Object> function2, CoroutineContext context, int i, BufferOverflow onBufferOverflow) {
        super(context, i, onBufferOverflow);
        // The double cast only drops variance; no runtime check happens.
        this.block = (c4.Function2<ProducerScope<? super T>, u3.Continuation<? super Unit>, Object>) (c4.Function2) function2;
    }
}
