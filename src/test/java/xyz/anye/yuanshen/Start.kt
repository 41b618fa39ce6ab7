package xyz.anye.yuanshen

import android.app.Activity
import android.os.Looper
import c2.AppState
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionListener
import java.time.Duration
import java.util.concurrent.CountDownLatch
import android.widget.ListView
import com.pridavo.lormerex.ScriptService
import com.pridavo.lormerex.core.console.FileConsoleView
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.inrt.LogActivity
import com.pridavo.lormerex.script.JavaScriptFileSource
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/**
 * The host's part of the app's start (README): creates the app in the script process's role, starts
 * the script service and the launcher, hands the script named by -Dscript to the service, and prints
 * what the log screen shows. Run only by name: mvn test -Dtest=Start -Dscript=FILE
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        ShadowApplication.setProcessName(app.packageName + ":script")
        app.onCreate()
        val service = Robolectric.setupService(ScriptService::class.java)
        val launcher = Robolectric.buildActivity(LogActivity::class.java).setup().get()

        val script = System.getProperty("script").orEmpty()
        if (script.isNotEmpty()) {
            val file = File(script).absoluteFile
            val config = ExecutionConfig().apply { workingDirectory = file.parent }
            val ended = CountDownLatch(1)
            val listener = object : ScriptExecutionListener {
                override fun onStart(execution: ScriptExecution) {}

                override fun onSuccess(execution: ScriptExecution, result: Any?) {
                    println("script ended")
                    ended.countDown()
                }

                override fun onException(execution: ScriptExecution, e: Throwable) {
                    println("script failed: $e")
                    ended.countDown()
                }
            }
            val id = service.binder.execute(ScriptExecutionTask(JavaScriptFileSource(file), listener, config), false)
            println("script $file started as execution $id")
            runUntil(launcher) { ended.count == 0L }
        }
        runUntil(launcher) { AppState.job?.isCompleted != false }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val console = launcher.findViewById<FileConsoleView>(R.id.console)
        println("---- log screen ----")
        for (i in 0 until (console as ListView).count) {
            println((console.getItemAtPosition(i) as FileConsoleView.LogItem).content)
        }
    }

    companion object {
        /** Lets the app's clock and threads run until done holds, for 20 s at most. */
        fun runUntil(activity: Activity, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(5)
            }
        }
    }
}
