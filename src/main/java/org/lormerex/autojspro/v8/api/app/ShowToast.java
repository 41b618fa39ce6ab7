/*
 * Deferred toast task built by ApplicationGlobals.toast: invoke shows the stored message for the
 * stored duration using the application context rather than an activity, and returns Unit.
 */
package org.lormerex.autojspro.v8.api.app;

import appcontext.GlobalAppContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import toast.ToastCompat;

public final class ShowToast extends Lambda<Unit> implements Function0<Unit> {
    public final int $duration;
    public final String $message;

    public ShowToast(String str, int i) {
        super(0);
        this.$message = str;
        this.$duration = i;
    }

    @Override
    public Unit invoke() {
        ToastCompat.makeText(GlobalAppContext.Companion.get().getApplicationContext(), this.$message, this.$duration).show();
        return Unit.INSTANCE;
    }
}
