/*
 * Routes notification broadcasts to script callbacks through a static id registry. register,
 * called on a thread with a current PlutoJS, stores that instance weakly with the callback under a
 * fresh random UUID and returns the id; onReceive reads the intent's id extra, looks up the pair
 * and posts the callback to the owner's runtime. An entry leaves the registry only through
 * unregister.
 */
package org.lormerex.autojspro.v8.api.app;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.pridavo.lormerex.core.content.BroadcastReceiverInterface;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.WeakReference;
import java.util.UUID;

import kotlin.Pair;

import org.lormerex.autojspro.v8.PlutoJS;
import org.lormerex.autojspro.v8.j2v8.V8;

@Keep
public final class NotificationBroadcastReceiver extends android.content.BroadcastReceiver {
    public static final Companion Companion = new Companion();
    private static final ConcurrentHashMap<String, Pair<WeakReference<PlutoJS>, BroadcastReceiverInterface>> registry = new ConcurrentHashMap<>();

    public static final class Companion {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing id extra, an id not in the registry or an owner already collected ends the
        // call silently.
        String id = intent.getStringExtra("id");
        if (id == null) {
            return;
        }
        Pair<WeakReference<PlutoJS>, BroadcastReceiverInterface> pair = registry.get(id);
        if (pair == null) {
            return;
        }
        WeakReference<PlutoJS> owner = pair.getFirst();
        final BroadcastReceiverInterface callback = pair.getSecond();
        PlutoJS plutoJS = owner.get();
        if (plutoJS == null) {
            return;
        }
        // The post result is ignored, so a refused post drops the broadcast but leaves the
        // registry entry in place.
        plutoJS.postIfActive(v -> onReceive$lambda$1(callback, context, intent, v));
    }

    private static final void onReceive$lambda$1(BroadcastReceiverInterface $callback, Context $context, Intent $intent, V8 v) {
        $callback.onReceive($context, $intent);
    }

    public static final String register(BroadcastReceiverInterface callback) {
        WeakReference<PlutoJS> owner = new WeakReference<>(PlutoJS.Companion.requireCurrent());
        String id = UUID.randomUUID().toString();
        registry.put(id, new Pair<>(owner, callback));
        return id;
    }

    public static final void unregister(String id) {
        registry.remove(id);
    }
}
