/*
 * Context wrapper that behaves as the self context but takes its cache, data, database and files
 * directories from the host context. It also returns itself as the application context.
 */
package shell;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.RequiresApi;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class HostContextWrapper extends ContextWrapper {
    public final Context hostContext;

    public HostContextWrapper(Context hostContext, Context selfContext) {
        super(selfContext);
        Intrinsics.checkNotNullParameter(hostContext, "hostContext");
        Intrinsics.checkNotNullParameter(selfContext, "selfContext");
        this.hostContext = hostContext;
    }

    @Override
    public final Context getApplicationContext() {
        // Returning this instead of the base application context means code that calls
        // getApplicationContext still gets these directory overrides.
        return this;
    }

    @Override
    public final File getCacheDir() {
        return this.hostContext.getCacheDir();
    }

    @Override
    @RequiresApi(api = 24)
    public final File getDataDir() {
        return this.hostContext.getDataDir();
    }

    @Override
    public final File getDatabasePath(String str) {
        return this.hostContext.getDatabasePath(str);
    }

    @Override
    public final File getFilesDir() {
        return this.hostContext.getFilesDir();
    }
}
