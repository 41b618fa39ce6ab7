package xyz.anye.yuanshen

import android.app.Activity
import android.graphics.PixelFormat
import android.content.Intent
import com.pridavo.lormerex.execution.ScriptExecutionTask
import org.lormerex.autojspro.v8.api.ui.V8ScriptExecuteActivity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toolbar
import com.pridavo.lormerex.inrt.ScriptActivity
import org.robolectric.RuntimeEnvironment
import shell.DeviceShell
import android.view.View
import android.view.WindowManager
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.extension.FloatingControllerView
import com.pridavo.lormerex.script.JavaScriptFileSource
import floating.ScriptController
import floating.ScriptState
import overlay.WindowTypes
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
 * what the log screen shows. Run only by name: mvn test -Dtest=Start -Dscript=FILE; with
 * -Dcontroller=true the script is started from a floating controller over the app instead, with
 * -Dui=true as a UI script in the activity it registers.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val service = ScriptHost.startScriptProcess()
        val launcher = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // The project's main script asks for its activity as the app starts.
        val main = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (main?.component?.className == ScriptActivity::class.java.name) showMainScript(main)

        val script = System.getProperty("script").orEmpty()
        if (script.isNotEmpty()) {
            val file = File(script).absoluteFile
            println("script $file started")
            if (System.getProperty("controller") == "true") {
                runUnderController(launcher, file)
            } else if (System.getProperty("ui") == "true") {
                runInItsActivity(file)
            } else {
                println("script " + (ScriptHost.run(service, file)?.let { "failed: $it" } ?: "ended"))
            }
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val console = launcher.findViewById<FileConsoleView>(R.id.console)
        println("---- log screen ----")
        for (i in 0 until (console as ListView).count) {
            println((console.getItemAtPosition(i) as FileConsoleView.LogItem).content)
        }
    }

    /** Runs the script from a floating controller shown over the app, as a user starts it there. */
    private fun runUnderController(activity: Activity, file: File) {
        val controller = ScriptController(JavaScriptFileSource(file), ExecutionConfig().apply { workingDirectory = file.parent })
        val view = FloatingControllerView(activity, controller, controller)
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowTypes.overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        activity.windowManager.addView(view, params)
        view.findViewById<View>(R.id.runOrStop).performClick()
        ScriptHost.runUntil { controller.state.value == ScriptState.RUNNING }
        println("controller: ${controller.state.value}")
        ScriptHost.runUntil { controller.state.value == ScriptState.STOPPED }
        println("controller: ${controller.state.value}")
    }

    /** Shows the main script's page; -Dclick=N clicks its Nth button and prints what the shell received. */
    private fun showMainScript(intent: Intent) {
        val page = Robolectric.buildActivity(ScriptActivity::class.java, intent).setup().get()
        val buttons = ArrayList<Button>()
        fun walk(view: View) {
            when (view) {
                is Button -> buttons.add(view).also { println("[button ${buttons.size}] ${view.text}") }
                is TextView -> println(view.text)
                is Toolbar -> println("[toolbar] ${view.title}")
                is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
        }
        println("---- main script's page ----")
        walk(page.window.decorView.findViewById(android.R.id.content))
        val click = System.getProperty("click").orEmpty().toIntOrNull() ?: return
        buttons[click - 1].performClick()
        DeviceShell.received.forEach { println("shell: $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }

    /** Starts a UI script as ScriptLaunchTask does, and shows the activity it registers as "main". */
    private fun runInItsActivity(file: File) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        val task = ScriptExecutionTask(JavaScriptFileSource(file), null, ExecutionConfig())
        V8ScriptExecuteActivity.ScriptLaunchTask(app, task, scripting.ScriptController.instance.engineManager).start()
        ScriptHost.runUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity ?: return println("the script opened no activity")
        val activity = Robolectric.buildActivity(V8ScriptExecuteActivity::class.java, intent).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        println("---- the script's activity ----")
        for (i in 0 until content.childCount) (content.getChildAt(i) as? TextView)?.let { println(it.text) }
        scripting.ScriptController.instance.forceStopAll()
    }
}
