package app.flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import m4.FlowSymbols;

import q4.AbstractSharedFlowSlot;

public final class ResumeSlot extends AbstractSharedFlowSlot {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(ResumeSlot.class, Object.class, "_state");
    public volatile Object _state = null;

    @Override
    public final boolean allocateLocked(Object state) {
        StateFlowImpl flow = (StateFlowImpl) state;
        boolean z;
        if (_state != null) {
            z = false;
        } else {
            _state = FlowSymbols.NONE;
            z = true;
        }
        return z;
    }
}
