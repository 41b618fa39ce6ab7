/*
 * Checks how a web view's event host delivers events to its callbacks. emitInScope launches in the
 * given scope and reaches the async callback. With alwaysSync set, emitEvent runs the sync
 * callback and reports both its result and, in callSuper, whether default handling should still
 * run. A listener that throws sends its exception to errorCallback and leaves a null result with
 * callSuper true. The string entry point emit takes its arguments as a JSON array and returns the
 * result as JSON.
 */
package com.pridavo.event

import com.pridavo.widget.EventWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoroutineSyncEventHostTest {
    @Test
    fun syncEventsAnswerAsyncEventsGoToTheOtherCallbackAndThrowsReachTheErrorHandler() {
        val webView = EventWebView(RuntimeEnvironment.getApplication())
        val asyncEvents = ArrayList<String>()
        // The listener throws for "fail" before touching the event, and it marks the event
        // consumed only when the name is "consume".
        webView.syncWebViewEventCallback = EventWebView.SyncWebViewEventCallback { event ->
            if (event.name == "fail") throw IllegalStateException("listener failed")
            event.result = "handled ${event.arguments[0]}"
            event.consumed = event.name == "consume"
        }
        webView.webViewEventCallback = EventWebView.WebViewEventCallback { asyncEvents.add(it.name) }
        val errors = ArrayList<Throwable>()
        webView.errorCallback = { errors.add(it) }
        val host = webView.eventHost

        // A plain Job as parent lets the test join every coroutine launched in that scope before
        // it checks the async list.
        val job = Job()
        host.emitInScope("later", CoroutineScope(Dispatchers.Default + job), 1)
        runBlocking { job.children.forEach { it.join() } }
        assertEquals(listOf("later"), asyncEvents)

        host.alwaysSync = true
        // A consumed event yields callSuper false, and "pass" is not consumed, so it yields true;
        // both carry the listener's result.
        val result = host.emitEvent<Any?>("consume", 1)
        assertEquals("handled 1", result.result)
        assertFalse(result.callSuper)
        val passed = host.emitEvent<Any?>("pass", 2)
        assertEquals("handled 2", passed.result)
        assertTrue(passed.callSuper)

        val failed = host.emitEvent<Any?>("fail", 3)
        assertEquals(null, failed.result)
        assertTrue(failed.callSuper)
        assertEquals("listener failed", errors.single().message)
        // "[4]" is read as the argument list, so arguments[0] is 4, and the string result comes
        // back JSON-quoted.
        assertEquals("\"handled 4\"", webView.emit("page", "[4]"))
    }
}
