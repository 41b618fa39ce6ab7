/*
 * Sets up each app process at startup. It first runs Bootstrap init, then installs a crash handler
 * and loads preferences. Outside the script process it only starts the script service. Inside the
 * script process it registers the runtime implementation and, once, loads the project config from
 * assets and launches an init job on the IO dispatcher. Both memory callbacks launch the same
 * background trim.
 */
package com.pridavo.bundle;

import android.app.Application;

import com.pridavo.lormerex.ScriptService;
import com.pridavo.lormerex.core.activity.CrashReportActivity;
import com.pridavo.lormerex.core.pref.Pref;
import com.pridavo.lormerex.core.util.CrashHandler;
import com.pridavo.lormerex.core.util.Processes;
import com.pridavo.lormerex.engine.encryption.ScriptEncryption;
import com.pridavo.lormerex.inrt.lormerex.LormeRex;
import com.pridavo.lormerex.project.ProjectConfig;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

public final class App extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        Bootstrap.INSTANCE.init(this);
        // Installed right after Bootstrap init, so uncaught exceptions from every later step reach
        // a CrashHandler built with CrashReportActivity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(CrashReportActivity.class));
        Pref.INSTANCE.get();

        Processes processes = Processes.INSTANCE;
        if (!processes.isScriptProcess(this)) {
            ScriptService.Companion.start(this);
            return;
        }

        com.pridavo.lormerex.LormeRex.setImplClass(this, LormeRex.class);

        AppState appState = AppState.INSTANCE;
        // The static config doubles as a done flag: once set, the asset load, fingerprint setup
        // and init job are all skipped.
        if (AppState.config == null) {
            ProjectConfig.Companion companion = ProjectConfig.Companion;
            ProjectConfig configFromAssets = companion.fromAssets(this, companion.configFileOfDir("project"));
            // Stops startup here if fromAssets returned null, instead of storing a null config.
            Intrinsics.checkNotNull(configFromAssets);
            AppState.config = configFromAssets;

            // Runs before the job is launched, so the fingerprint is already set when InitAction
            // starts.
            ScriptEncryption.Companion.initFingerprint(appState.getFingerprint());

            Job launch = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new InitAction(null));
            AppState.job = launch;
        }

        // Reading the static INSTANCE forces the Lifecycle class to load and run its static setup.
        Objects.requireNonNull(Lifecycle.INSTANCE);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        MemoryMonitor memoryMonitor = MemoryMonitor.INSTANCE;
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new MemoryTrimAction(null));
    }

    @Override
    public final void onTrimMemory(int i) {
        super.onTrimMemory(i);
        MemoryMonitor memoryMonitor = MemoryMonitor.INSTANCE;
        // The trim level i is not passed on; every level triggers the same MemoryTrimAction.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new MemoryTrimAction(null));
    }
}
