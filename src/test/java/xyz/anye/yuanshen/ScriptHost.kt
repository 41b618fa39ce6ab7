package xyz.anye.yuanshen

import android.os.Looper
import com.pridavo.bundle.AppState
import com.pridavo.bundle.Lifecycle
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.ScriptService
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionListener
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.script.JavaScriptFileSource
import java.io.File
import java.security.Security
import java.time.Duration
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import scripting.ScriptController

/** The host's part for tests and the start: the app in its script process, and scripts run through its service. */
object ScriptHost {
    /** Creates the app in the script process's role, with an empty log, and starts the script service. */
    fun startScriptProcess(): ScriptService {
        // The host has no provider of its own for the datastore's AES/CBC/PKCS7Padding.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) Security.addProvider(BouncyCastleProvider())
        val app = RuntimeEnvironment.getApplication()
        ShadowApplication.setProcessName(app.packageName + ":script")
        // A new process: the state of an earlier test's app is gone, its scripts too.
        ScriptController.instance.forceStopAll()
        AppState.config = null
        app.onCreate()
        // Lifecycle follows the first app it met; each test has an app of its own.
        app.registerActivityLifecycleCallbacks(Lifecycle)
        runUntil { AppState.job?.isCompleted != false }
        LormeRex.getInstance().globalConsole.clear()
        return Robolectric.setupService(ScriptService::class.java)
    }

    /** Lets the app's clock and threads run until done holds, for 20 s at most. */
    fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Runs the file through the service until it ends; returns the error it ended with, or null. */
    fun run(service: ScriptService, file: File): Throwable? {
        var ended = false
        var error: Throwable? = null
        val listener = object : ScriptExecutionListener {
            override fun onStart(execution: ScriptExecution) {}

            override fun onSuccess(execution: ScriptExecution, result: Any?) {
                ended = true
            }

            override fun onException(execution: ScriptExecution, e: Throwable) {
                error = e
                ended = true
            }
        }
        val config = ExecutionConfig().apply { workingDirectory = file.absoluteFile.parent }
        val id = service.binder.execute(ScriptExecutionTask(JavaScriptFileSource(file.absoluteFile), listener, config), false)
        check(id > 0) { "not started" }
        runUntil { ended }
        check(ended) { "$file did not end" }
        return error
    }
}
