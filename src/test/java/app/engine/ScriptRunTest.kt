package app.engine

import android.os.Looper
import c2.AppState
import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.ScriptService
import com.pridavo.lormerex.core.console.GlobalConsole
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecution
import com.pridavo.lormerex.execution.ScriptExecutionListener
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.script.JavaScriptFileSource
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class ScriptRunTest {
    private lateinit var service: ScriptService

    @Before
    fun startScriptProcess() {
        ShadowApplication.setProcessName("xyz.anye.yuanshen:script")
        RuntimeEnvironment.getApplication().onCreate()
        runUntil { AppState.job?.isCompleted != false }
        LormeRex.getInstance().globalConsole.clear()
        service = Robolectric.setupService(ScriptService::class.java)
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private val file = File.createTempFile("script", ".js")

    /** Runs the script through the service; returns the error it ended with, or null. */
    private fun run(script: String): Throwable? {
        file.writeText(script)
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
        val config = ExecutionConfig().apply { workingDirectory = file.parent }
        val id = service.binder.execute(ScriptExecutionTask(JavaScriptFileSource(file), listener, config), false)
        assertTrue(id > 0)
        runUntil { ended }
        assertTrue(ended)
        return error
    }

    /** This test's script's lines in the log; the project's main script may run beside it. */
    private fun logLines() = File(GlobalConsole.getLogFilePath()).readLines().filter { it.contains(file.name) }
        .map { it.substringAfter("/").substringBefore(" (") }

    @Test
    fun scriptRunsThroughTheServiceAndItsConsoleLinesReachTheLogByLevel() {
        assertEquals(null, run("""
            console.log("one");
            console.info("two");
            setTimeout(function () { console.warn("three"); }, 20);
        """.trimIndent()))
        assertEquals(listOf("D: Message: one", "I: Message: two", "W: Message: three"), logLines())
    }

    @Test
    fun aThrowEndsTheRunWithTheError() {
        val error = run("""
            console.log("before");
            setTimeout(function () { throw new Error("boom"); }, 10);
            setTimeout(function () { console.log("never"); }, 50);
        """.trimIndent())
        assertTrue(error is V8Exception)
        assertTrue(error!!.message!!.contains("boom"))
        assertEquals(listOf("D: Message: before"), logLines())
    }
}
