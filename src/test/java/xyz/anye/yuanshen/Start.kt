package xyz.anye.yuanshen

import android.os.Looper
import android.widget.ListView
import com.pridavo.lormerex.core.console.FileConsoleView
import com.pridavo.lormerex.inrt.LogActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast


/**
 * The host's part of the app's start (README): creates the app in the script process's role, starts
 * the script service and the launcher, hands the script named by -Dscript to the service, and prints
 * what the log screen shows. Run only by name: mvn test -Dtest=Start -Dscript=FILE
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val service = ScriptHost.startScriptProcess()
        val launcher = Robolectric.buildActivity(LogActivity::class.java).setup().get()

        val script = System.getProperty("script").orEmpty()
        if (script.isNotEmpty()) {
            val file = File(script).absoluteFile
            println("script $file started")
            println("script " + (ScriptHost.run(service, file)?.let { "failed: $it" } ?: "ended"))
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val console = launcher.findViewById<FileConsoleView>(R.id.console)
        println("---- log screen ----")
        for (i in 0 until (console as ListView).count) {
            println((console.getItemAtPosition(i) as FileConsoleView.LogItem).content)
        }
    }
}
