/*
 * Exercises the log screens and the floating console, which read the global console's log file.
 * LogActivity's list must show the parsed entries, pick up lines appended later, filter by level
 * from a spinner and by text from a search view, share the file through a chooser, open settings
 * and delete the file. A standalone LogView offers the same clear action. ConsoleImpl shows its
 * lines in an overlay window and also writes them to the log, and rawInput blocks a worker thread
 * until input is submitted.
 */
package com.pridavo.lormerex.core.console

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import com.pridavo.enhancedfloaty.FloatyService
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.core.util.UiHandler
import com.pridavo.lormerex.inrt.LogActivity
import com.pridavo.lormerex.inrt.SettingsActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import xyz.anye.yuanshen.R
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class LogScreenTest {
    /**
     * Assigned only after the script process starts, because the instance is taken from LormeRex
     * at that point.
     */
    private lateinit var console: GlobalConsole

    @Before
    fun startScriptProcess() {
        ScriptHost.startScriptProcess()
        console = LormeRex.getInstance().globalConsole
    }

    /**
     * Running the main looper one second ahead lets posted and delayed UI work finish before each
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Drops everything up to and including the first ": " of each item, so a file line such as "D:
     * hello" reads as "hello".
     */
    private fun FileConsoleView.contents() =
        (0 until count).map { (getItemAtPosition(it) as FileConsoleView.LogItem).content.substringAfter(": ") }

    @Test
    fun logScreenFiltersByLevelAndQueryReadsAppendedLinesAndClears() {
        console.log("debug line")
        console.info("info line")
        console.warn("warn line\nits second line")
        console.error("error line")
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().visible().get()
        idle()
        val view = activity.findViewById<FileConsoleView>(R.id.console)!!
        // A message with an embedded newline stays a single entry rather than splitting into two.
        assertEquals(listOf("debug line", "info line", "warn line\nits second line", "error line"), view.contents())

        console.info("appended line")
        idle()
        assertEquals(5, view.contents().size)
        assertEquals("appended line", view.contents().last())

        val menu = shadowOf(activity).optionsMenu
        val spinner = menu.findItem(R.id.action_switch_log_level).actionView as Spinner
        // Position 3 is Warn, and selecting it leaves only the warn and error entries.
        assertEquals("Warn", spinner.adapter.getItem(3))
        spinner.setSelection(3)
        idle()
        assertEquals(listOf("warn line\nits second line", "error line"), view.contents())

        // Position 0 removes the level filter, so only the last of the three queries, "error",
        // decides the list once the looper runs.
        spinner.setSelection(0)
        val search = menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("li", false)
        search.setQuery("line", false)
        search.setQuery("error", false)
        idle()
        assertEquals(listOf("error line"), view.contents())

        // Sharing starts a chooser that wraps an intent whose data URI uses the app's file
        // provider authority.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_open_by_other_apps))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.data!!
        assertEquals("xyz.anye.yuanshen.fileprovider", shared.authority)
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Clearing deletes the log file instead of leaving it empty, and the list empties after
        // the looper runs.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_clear_log_file))
        idle()
        assertEquals(emptyList<String>(), view.contents())
        assertFalse(File(GlobalConsole.getLogFilePath()).exists())
    }

    @Test
    fun logViewShowsTheLogAndItsClearEmptiesTheFile() {
        console.error("an error")
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        val logView = LogView(activity)
        activity.setContentView(logView)
        idle()
        val view = logView.findViewById<FileConsoleView>(R.id.console)!!
        assertEquals(listOf("an error"), view.contents())
        val toolbar = logView.findViewById<android.widget.Toolbar>(R.id.toolbar)!!
        // The menu click is passed straight to onMenuItemClick, and the list is expected to be
        // empty at once, with no looper run.
        assertTrue(logView.onMenuItemClick(toolbar.menu.findItem(R.id.action_clear_log_file)))
        assertEquals(emptyList<String>(), view.contents())
        assertFalse(File(GlobalConsole.getLogFilePath()).exists())
    }

    @Test
    fun floatingConsoleShowsLinesMirrorsThemAndReturnsTypedInput() {
        val app = RuntimeEnvironment.getApplication()
        // Overlay permission and a running FloatyService are set up before show is expected to add
        // the console window.
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.setupService(FloatyService::class.java)
        val floating = ConsoleImpl(UiHandler(app), console)
        floating.log("hello")
        floating.show()
        idle()
        // The console window is taken to be the most recently added view in the window manager.
        val window = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(android.view.WindowManager::class.java)).views.last() as ConsoleView
        assertTrue(window.findTextView().text.contains("hello"))
        // Lines logged through the floating console also land in the global log file with a "D: "
        // prefix.
        assertTrue(File(GlobalConsole.getLogFilePath()).readText().contains("D: hello"))

        // rawInput blocks, so it runs on another thread while the main looper is advanced until
        // the input row becomes visible.
        val input = Executors.newSingleThreadExecutor().submit<String> { floating.rawInput() }
        val edit = window.findEdit()
        while (edit.visibility != android.view.View.VISIBLE) idle()
        edit.setText("typed")
        (edit.parent as LinearLayout).getChildAt(1).performClick()
        assertEquals("typed", input.get(5, TimeUnit.SECONDS))

        // Input asked for before the console is shown shows it; its view is set before the wait
        val asking = ConsoleImpl(UiHandler(app), console)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(android.view.WindowManager::class.java))
        val shown = windows.views.size
        val first = Executors.newSingleThreadExecutor().submit<String> { asking.rawInput() }
        // The view count rising past its earlier size shows that rawInput itself opened the
        // console window.
        while (windows.views.size == shown) idle()
        asking.submitInput("first")
        assertEquals("first", first.get(5, TimeUnit.SECONDS))
    }

    /**
     * These helpers rely on the console layout order: the text view at child 1, and the input row
     * at child 2 with its EditText first.
     */
    private fun ConsoleView.findTextView() = getChildAt(1) as TextView

    private fun ConsoleView.findEdit() = (getChildAt(2) as LinearLayout).getChildAt(0) as EditText
}
