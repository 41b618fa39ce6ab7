/*
 * Exposes app helpers to scripts: toast hands a ShowToast task to the global app context's post,
 * and topActivity returns the top activity reported by the shared app utilities instance.
 */
package org.lormerex.autojspro.v8.api.app;

import android.app.Activity;

import androidx.annotation.Keep;

import appcontext.GlobalAppContext;

import com.pridavo.lormerex.LormeRex;

import org.lormerex.autojspro.v8.PlutoJS;

@Keep
public final class ApplicationGlobals {
    private final PlutoJS plutoJS;

    public ApplicationGlobals(PlutoJS plutoJS) {
        this.plutoJS = plutoJS;
    }

    public final void toast(String message, int duration) {
        GlobalAppContext.Companion.post(new ShowToast(message, duration));
    }

    public final Activity topActivity() {
        return LormeRex.getInstance().getAppUtils().getTopActivity();
    }
}
