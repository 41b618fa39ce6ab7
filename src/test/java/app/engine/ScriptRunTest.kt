/*
 * Robolectric tests that write a script to a temp file and run it through ScriptHost in a newly
 * started script process. Each test checks the error that run returns and the lines in
 * GlobalConsole's log file. The first test checks how console levels and a timer-delayed line are
 * logged. The second checks that a throw inside a timer ends the run and that later timers never
 * fire.
 */
package app.engine

import com.pridavo.lormerex.core.console.GlobalConsole
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.anye.yuanshen.ScriptHost


@RunWith(RobolectricTestRunner::class)
class ScriptRunTest {
    /**
     * The temp file's unique name is what lets logLines pick out this script's lines.
     */
    private val file = File.createTempFile("script", ".js")

    private fun run(script: String): Throwable? {
        file.writeText(script)
        // Returns the error that ended the script, or null when it ended normally.
        return ScriptHost.run(ScriptHost.startScriptProcess(), file)
    }

    /** This test's script's lines in the log; the project's main script may run beside it. */
    private fun logLines() = File(GlobalConsole.getLogFilePath()).readLines().filter { it.contains(file.name) }
        .map { it.substringAfter("/").substringBefore(" (") }

    @Test
    fun scriptRunsThroughTheServiceAndItsConsoleLinesReachTheLogByLevel() {
        // A null result means the run ended without error, and only after the 20 ms timer had
        // fired.
        assertEquals(null, run("""
            console.log("one");
            console.info("two");
            setTimeout(function () { console.warn("three"); }, 20);
        """.trimIndent()))
        assertEquals(listOf("D: Message: one", "I: Message: two", "W: Message: three"), logLines())
    }

    @Test
    fun aThrowEndsTheRunWithTheError() {
        // The 10 ms timer throws, so the 50 ms timer must never run.
        val error = run("""
            console.log("before");
            setTimeout(function () { throw new Error("boom"); }, 10);
            setTimeout(function () { console.log("never"); }, 50);
        """.trimIndent())
        assertTrue(error is V8Exception)
        assertTrue(error!!.message!!.contains("boom"))
        // The uncaught error, with the script's stack, is an error line below the script's own; nothing ran after it.
        val log = File(GlobalConsole.getLogFilePath()).readText()
        val before = log.indexOf("/D: Message: before (${file.path}:1:0)")
        assertTrue(before >= 0 && log.indexOf("/E: Uncaught Error: boom\n\tat ${file.path}:2\n") > before)
        // This checks the whole log, not only this script's lines.
        assertFalse(log.contains("never"))
    }
}
