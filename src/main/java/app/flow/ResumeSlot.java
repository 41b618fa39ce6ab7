/*
 * Shared-flow slot whose state field marks it free when null and taken when set to the NONE
 * symbol.
 */
package app.flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;
import kotlinx.coroutines.internal.Symbol;

public final class ResumeSlot extends AbstractSharedFlowSlot {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(ResumeSlot.class, Object.class, "_state");
    public static final Symbol NONE = new Symbol("NONE");
    public volatile Object _state = null;

    @Override
    public final boolean allocateLocked(Object state) {
        // Allocation fails while the slot is held, so one slot serves at most one collector at a
        // time.
        if (_state != null) {
            return false;
        }
        _state = NONE;
        return true;
    }

    @Override
    public final Continuation[] freeLocked(Object state) {
        _state = null;
        // Freeing resets the state to null and returns no continuations to resume.
        return new Continuation[0];
    }
}
