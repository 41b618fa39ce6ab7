/*
 * Checks that V8ScriptExecuteActivity hands its lifecycle to functions the script attaches to its
 * registered main function. launch writes a script whose __onCreate sets a text view as content,
 * while the test supplies the __onResume body and any extra handlers. launch then starts the
 * script through ScriptLaunchTask and builds the activity from the intent that task fires. The
 * tests read the script's console output back from the log file.
 */
package org.lormerex.autojspro.v8.api.ui

import android.widget.TextView
import appcontext.GlobalAppContext
import com.pridavo.lormerex.core.console.GlobalConsole
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.script.JavaScriptFileSource
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scripting.ScriptController
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class V8ScriptExecuteActivityTest {
    /** Launches the script's "main" activity as ScriptLaunchTask does, and creates and resumes it. */
    private fun launch(resume: String, handlers: String = ""): V8ScriptExecuteActivity {
        ScriptHost.startScriptProcess()
        val file = File.createTempFile("activity", ".js").apply {
            // ${'$'} puts a literal dollar sign into the script so it reads the $lormerex global,
            // while the unescaped $resume and $handlers splice test code in. The interval keeps
            // the script from ending while the activity is created.
            writeText("""
                function main() {}
                main.__onCreate = function (state) {
                    var activity = ${'$'}lormerex.applicationGlobals.topActivity();
                    activity.super_onCreate(state);
                    var text = new Packages.android.widget.TextView(activity);
                    text.setText("from the script");
                    activity.setContentView(text);
                };
                main.__onResume = function () { $resume };
                $handlers
                ui.onLoaded("main", main);
                var keepAlive = setInterval(function () {}, 1000);
            """.trimIndent())
        }
        val app = GlobalAppContext.get()
        // Cleared first, so the intent read below is the one this launch starts rather than an
        // earlier one.
        shadowOf(app).clearNextStartedActivities()
        val task = ScriptExecutionTask(JavaScriptFileSource(file), null, ExecutionConfig())
        V8ScriptExecuteActivity.ScriptLaunchTask(app, task, ScriptController.instance.engineManager).start()
        // peek waits for the intent without consuming it, leaving it for the next line to take.
        ScriptHost.runUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("main", intent.getStringExtra("lormerex.ACTIVITY_ID"))
        // setup runs create, start and resume, so both __onCreate and __onResume have run by the
        // time launch returns.
        return Robolectric.buildActivity(V8ScriptExecuteActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the whole log file on each call, so every check sees all output written so far.
     */
    private fun log() = File(GlobalConsole.getLogFilePath()).readText()

    @Test
    fun theDelegateHandlesTheActivitysLifecycle() {
        // The resume handler calls super_onResume itself, and the permissions handler receives
        // only the request code.
        val activity = launch(
            "${'$'}lormerex.applicationGlobals.topActivity().super_onResume(); console.info('resumed');",
            "main.__onRequestPermissionsResult = function (code) { console.info('permissions ' + code); };"
        )
        assertEquals("from the script", (activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        assertTrue(log().contains("resumed"))
        activity.onRequestPermissionsResult(7, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        assertTrue(log().contains("permissions 7"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aThrowingDelegateIsLoggedAndFinishesTheActivity() {
        // An error thrown from __onResume does not reach the test: the activity finishes instead
        // and the message is written to the log.
        val activity = launch("throw new Error('resume failed');")
        assertTrue(activity.isFinishing)
        assertTrue(log().contains("resume failed"))
    }
}
