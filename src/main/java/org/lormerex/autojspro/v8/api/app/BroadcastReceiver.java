/*
 * Android broadcast receiver that forwards each broadcast to a script-side implementation by
 * posting it to the owning JavaScript runtime. The owner is the current PlutoJS of the
 * constructing thread, held weakly so the receiver does not keep it alive. Once the owner has been
 * collected or refuses the post, the receiver unregisters itself from the application context,
 * printing any failure.
 */
package org.lormerex.autojspro.v8.api.app;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import appcontext.GlobalAppContext;

import com.pridavo.lormerex.core.content.BroadcastReceiverInterface;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import org.lormerex.autojspro.v8.PlutoJS;
import org.lormerex.autojspro.v8.j2v8.V8;

@Keep
public final class BroadcastReceiver extends android.content.BroadcastReceiver {
    private final BroadcastReceiverInterface impl;
    private final WeakReference<PlutoJS> plutoJS;

    public BroadcastReceiver(BroadcastReceiverInterface impl) {
        this.impl = impl;
        PlutoJS current = PlutoJS.Companion.getCurrent();
        // Construction fails with NullPointerException on a thread that has no current instance.
        Intrinsics.checkNotNull(current);
        this.plutoJS = new WeakReference<>(current);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        PlutoJS plutoJS = this.plutoJS.get();
        if (!(plutoJS != null && plutoJS.postIfActive(v -> onReceive$lambda$0(this, context, intent, v)))) {
            try {
                GlobalAppContext.Companion.get().unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final void onReceive$lambda$0(BroadcastReceiver this$0, Context context, Intent intent, V8 v) {
        this$0.impl.onReceive(context, intent);
    }
}
