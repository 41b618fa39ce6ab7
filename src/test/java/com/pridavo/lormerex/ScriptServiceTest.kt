/*
 * Drives the script service that ScriptHost starts through its preference, its binder and its
 * static connection helper. Switching the foreground preference on shows a foreground notification
 * with id 7001, and switching it off stops it. An immediate execute on the binder returns -1
 * either way, but the script runs only when overlay drawing is allowed, and otherwise an activity
 * is started. runWhenConnected binds when no manager is set and hands the bound binder to its
 * callback.
 */
package com.pridavo.lormerex

import android.content.ComponentName
import com.pridavo.lormerex.core.console.GlobalConsole
import com.pridavo.lormerex.core.pref.Pref
import com.pridavo.lormerex.execution.ExecutionConfig
import com.pridavo.lormerex.execution.ScriptExecutionTask
import com.pridavo.lormerex.script.JavaScriptFileSource
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import scriptservice.ScriptEngineManager
import xyz.anye.yuanshen.ScriptHost

@RunWith(RobolectricTestRunner::class)
class ScriptServiceTest {
    @Test
    fun foregroundSettingTurnsTheNotificationOnAndOff() {
        val service = ScriptHost.startScriptProcess()
        // The service is expected to react to this key without any further call, so the
        // notification is present right after the commit.
        Pref.get().edit().putBoolean("key_foreground_service", true).commit()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(7001, shadowOf(service).lastForegroundNotificationId)
        Pref.get().edit().putBoolean("key_foreground_service", false).commit()
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun anImmediateTaskRunsOnTheMainThreadOnlyWithTheOverlayPermission() {
        val service = ScriptHost.startScriptProcess()
        val file = File.createTempFile("immediate", ".js").apply { writeText("console.log('ran immediately');") }
        val task = ScriptExecutionTask(JavaScriptFileSource(file), null, ExecutionConfig())
        // Reads the shared log file, so it gives false until the file exists and holds the
        // script's line.
        fun ran() = File(GlobalConsole.getLogFilePath()).let { it.exists() && it.readText().contains("ran immediately") }

        ShadowSettings.setCanDrawOverlays(false)
        // Without overlay permission the call still returns -1, so the test waits for a started
        // activity and then checks that the script did not log.
        assertEquals(-1, service.binder.execute(task, true))
        ScriptHost.runUntil { shadowOf(service).nextStartedActivity != null }
        assertFalse(ran())

        ShadowSettings.setCanDrawOverlays(true)
        // With permission granted, the same task and the same -1 result now lead to the script's
        // line appearing in the log.
        assertEquals(-1, service.binder.execute(task, true))
        ScriptHost.runUntil { ran() }
        assertTrue(ran())
    }

    @Test
    fun aCallbackWaitsForTheBoundServicesManager() {
        val service = ScriptHost.startScriptProcess()
        // Clearing the static manager forces runWhenConnected to go through a bind, which the
        // shadow answers with the service's own binder.
        ScriptService.engineManager = null
        shadowOf(service.application).setComponentNameAndServiceForBindService(
            ComponentName(service, ScriptService::class.java), service.binder
        )
        var reached: ScriptEngineManager? = null
        ScriptService.runWhenConnected { reached = it }
        ScriptHost.runUntil { reached != null }
        // The callback must receive that exact binder object as the ScriptEngineManager.
        assertSame(service.binder, reached)
    }
}
