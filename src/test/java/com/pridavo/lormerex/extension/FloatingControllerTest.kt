/*
 * Drives a floating controller view under Robolectric against a real script run. The temporary
 * script never ends by itself because its interval fires every 50 ms. The run/stop button starts
 * and stops it, and each switch is checked twice: in the controller's state and in the icon the
 * view shows. Each run/stop click is followed by ScriptHost.runUntil, because the state and icon
 * change only once the main looper has run.
 */
package com.pridavo.lormerex.extension

import android.widget.ImageView
import com.pridavo.lormerex.core.console.LogView
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.script.JavaScriptFileSource
import floating.ScriptController
import floating.ScriptState
import java.io.File
import lormerex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class FloatingControllerTest {
    @Test
    fun controllerStopsAndStartsTheScriptRendersItsStateAndOpensTheLog() {
        ScriptHost.startScriptProcess()
        val file = File.createTempFile("forever", ".js").apply { writeText("setInterval(function () {}, 50);") }
        val controller = ScriptController(JavaScriptFileSource(file), ExecutionConfig())
        val view = FloatingControllerView(RuntimeEnvironment.getApplication(), controller, controller)
        val runOrStop = view.findViewById<ImageView>(R.id.runOrStop)
        // Compares drawables by the resource id Robolectric records when a drawable is created
        // from a resource, so the icon checks need no bitmap comparison.
        fun icon() = shadowOf(runOrStop.drawable).createdFromResId
        assertEquals(R.drawable.round_play_arrow_20, icon())

        runOrStop.performClick()
        // runUntil advances the main looper in 20 ms steps for at most 20 s. If the icon never
        // changes, the assertions right after it are what fail.
        ScriptHost.runUntil { icon() == R.drawable.round_stop_20 }
        assertEquals(ScriptState.RUNNING, controller.state.value)
        assertEquals(R.drawable.round_stop_20, icon())
        // createTempFile keeps the "forever" prefix but appends generated characters, so only the
        // start of the title is checked.
        assertTrue(view.findViewById<android.widget.TextView>(R.id.title).text.startsWith("forever"))

        runOrStop.performClick()
        ScriptHost.runUntil { icon() == R.drawable.round_play_arrow_20 }
        assertEquals(ScriptState.STOPPED, controller.state.value)
        assertEquals(R.drawable.round_play_arrow_20, icon())

        runOrStop.performClick()
        ScriptHost.runUntil { icon() == R.drawable.round_stop_20 }
        assertEquals(ScriptState.RUNNING, controller.state.value)

        view.findViewById<ImageView>(R.id.log).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The console view sits two levels below a LogView inside the dialog.
        assertTrue(dialog.findViewById<android.view.View>(R.id.console).parent.parent is LogView)

        view.toggle()
        assertEquals(android.view.View.GONE, view.findViewById<android.view.View>(R.id.buttonContainer).visibility)
        // The interval keeps the script alive, so it is stopped directly through its engine and
        // the test waits until the state reads STOPPED.
        controller.execution!!.engine!!.forceStop()
        ScriptHost.runUntil { controller.state.value == ScriptState.STOPPED }
    }
}
