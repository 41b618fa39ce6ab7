/*
 * Checks that the application's onCreate depends on the process name. In the main process it
 * starts ScriptService and leaves the project config unset. In the process with the :script suffix
 * it loads a config whose main script is the generated ServerSwitchScript.
 */
package xyz.anye.yuanshen

import android.app.Application
import com.pridavo.bundle.AppState
import com.pridavo.lormerex.ScriptService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startsTheServiceInTheMainProcessAndLoadsTheProjectInTheScriptProcess() {
        val app = RuntimeEnvironment.getApplication()
        // Reset first, so the null check below shows that the main process loaded nothing.
        AppState.config = null
        shadowOf(app).clearStartedServices()
        app.onCreate()
        assertEquals(ScriptService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNull(AppState.config)

        ShadowApplication.setProcessName("xyz.anye.yuanshen:script")
        app.onCreate()
        assertEquals("org.lormerex.autojspro.gen.ServerSwitchScript", AppState.config!!.mainScript)
    }
}
