package xyz.anye.yuanshen

import android.os.Looper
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
            val id = service.binder.execute(ScriptExecutionTask(JavaScriptFileSource(file), null, config), false)
            println("script $file started as execution $id")
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        val console = launcher.findViewById<FileConsoleView>(R.id.console)
        println("---- log screen ----")
        for (i in 0 until (console as ListView).count) {
            println((console.getItemAtPosition(i) as FileConsoleView.LogItem).content)
        }
    }
}
