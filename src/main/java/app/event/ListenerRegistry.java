/*
 * Keeps listeners and calls a callback on each one, in the order they were added.
 */
package app.event;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry<Listener> {
    public CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Callback<Listener> {
        void call(Listener listener);
    }

    public final void dispatch(Callback<Listener> callback) {
        // The iterator walks a snapshot, so listeners added or removed during dispatch do not
        // affect the current pass.
        Iterator<Listener> it = this.listeners.iterator();
        while (it.hasNext()) {
            callback.call(it.next());
        }
    }
}
