/*
 * Checks the generated ServerSwitchScript end to end. Starting the script process opens
 * ScriptActivity for that class, and the page shows three buttons. A click issues shell commands,
 * which are read back from DeviceShell.received. A responder answers each du with a chosen size,
 * so the test decides which of the three client data folders looks large. It then asserts the
 * exact command sequence: every folder is measured, then the clients are cleared with pm clear and
 * rm, and a gigabyte-sized folder is renamed into the target's place.
 */
package org.lormerex.autojspro.gen

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.pridavo.lormerex.inrt.ScriptActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shell.DeviceShell
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class ServerSwitchScriptTest {
    /**
     * Collects buttons depth-first in child order. The label assertion and the indexes used by
     * click(0) and click(2) depend on that order.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theAppStartsThePageAndAClickClearsTheMegabyteClientsAndKeepsTheGigabyteOne() {
        ScriptHost.startScriptProcess()
        // The process start itself launches the main script's activity. The test takes that intent
        // instead of building one, so the class extra comes from the app.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ServerSwitchScript::class.java.name, started.getStringExtra(ScriptActivity.EXTRA_SCRIPT_CLASS))
        val page = Robolectric.buildActivity(ScriptActivity::class.java, Intent(started)).setup().get()
        val buttons = buttons(page.window.decorView)
        assertEquals(listOf("切换到官服", "切换到B服", "切换到国际服"), buttons.map { it.text.toString() })

        // du's sizes have one, two or three digits, and a point or not; with no gigabyte client nothing is renamed
        fun click(button: Int, sizes: List<String>): List<String> {
            // Cleared on each call, so the returned list holds only the commands that this click
            // issued.
            DeviceShell.received.clear()
            // The first folder's du ends in its full package name and the second in a shorter
            // suffix; any other du gets the third size. Each answer is size, tab, path, as du -sh
            // prints it. Every non-du command succeeds with empty output.
            DeviceShell.responder = { command ->
                when {
                    command.endsWith("com.miHoYo.Yuanshen") && command.startsWith("du") -> DeviceShell.Result(0, "${sizes[0]}\t/x")
                    command.endsWith("bilibili") && command.startsWith("du") -> DeviceShell.Result(0, "${sizes[1]}\t/x")
                    command.startsWith("du") -> DeviceShell.Result(0, "${sizes[2]}\t/x")
                    else -> DeviceShell.Result(0, "")
                }
            }
            // The responder is reset even if the click throws, so it cannot go on answering
            // commands issued later.
            try {
                buttons[button].performClick()
            } finally {
                DeviceShell.responder = null
            }
            return DeviceShell.received.toList()
        }
        val measured = listOf(
            "du -sh /sdcard/Android/data/com.miHoYo.Yuanshen",
            "du -sh /sdcard/Android/data/com.miHoYo.ys.bilibili",
            "du -sh /sdcard/Android/data/com.miHoYo.GenshinImpact",
        )
        // The third button with all three folders in megabytes: all three are measured first, then
        // each client is cleared and its folder removed, in the order measured.
        assertEquals(
            measured + listOf(
                "pm clear com.miHoYo.Yuanshen",
                "rm /sdcard/Android/data/com.miHoYo.Yuanshen -r",
                "pm clear com.miHoYo.ys.bilibili",
                "rm /sdcard/Android/data/com.miHoYo.ys.bilibili -r",
                "pm clear com.miHoYo.GenshinImpact",
                "rm /sdcard/Android/data/com.miHoYo.GenshinImpact -r",
            ),
            click(2, listOf("15M", "4.8M", "144M"))
        )
        // Here the second folder holds 12G. So the first button clears the other two clients and
        // then moves that folder to the first client's path, with the rename last.
        assertEquals(
            measured + listOf(
                "pm clear com.miHoYo.Yuanshen",
                "rm /sdcard/Android/data/com.miHoYo.Yuanshen -r",
                "pm clear com.miHoYo.GenshinImpact",
                "rm /sdcard/Android/data/com.miHoYo.GenshinImpact -r",
                "rename /sdcard/Android/data/com.miHoYo.ys.bilibili /sdcard/Android/data/com.miHoYo.Yuanshen",
            ),
            click(0, listOf("5.1M", "12G", "144M"))
        )
        assertEquals("已切换到官服", ShadowToast.getTextOfLatestToast())
    }
}
