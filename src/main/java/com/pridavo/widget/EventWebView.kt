/*
 * Exposes itself to page JavaScript as __lormerex, so the page's emit calls reach a
 * CoroutineSyncEventHost on the main scope, built with event and error forwarders given this view.
 * emit decodes the JSON argument array, emits the event and returns its result encoded again as
 * JSON text. eval goes the other way: it runs script in the page and resolves a promise with the
 * value.
 */
package com.pridavo.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import app.event.Promise
import appcontext.GlobalAppContext
import com.pridavo.event.CoroutineSyncEventHost
import com.pridavo.pio.PFiles
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject

/**
 * A web view whose page raises events to the script (the asset web/lormerex-sdk.js): an async
 * event goes to webViewEventCallback, a sync one to syncWebViewEventCallback, whose result the page
 * gets back.
 */
class EventWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    fun interface WebViewEventCallback {
        fun onWebViewEvent(event: CoroutineSyncEventHost.Event)
    }

    fun interface SyncWebViewEventCallback {
        fun onSyncWebViewEvent(event: CoroutineSyncEventHost.Event)
    }

    var webViewEventCallback: WebViewEventCallback? = null
    var syncWebViewEventCallback: SyncWebViewEventCallback? = null
    var errorCallback: ((Throwable) -> Unit)? = null

    val eventHost = CoroutineSyncEventHost(MainScope(), EventForwarder(this)).also {
        it.errorHandler = ErrorForwarder(this)
    }

    init {
        addJavascriptInterface(this, "__lormerex")
    }

    fun onError(e: Throwable) {
        // With no errorCallback set, the error's stack trace is printed instead.
        errorCallback?.invoke(e) ?: e.printStackTrace()
    }

    /** Runs the script in the page; the promise gets its result as JSON text. */
    @Suppress("UNCHECKED_CAST")
    fun eval(script: String, promise: Promise) {
        evaluateJavascript(script, ResolvingValueCallback<Any?>(promise) as ValueCallback<String>)
    }

    @JavascriptInterface
    fun emit(name: String, argumentsJson: String): String? {
        val json = JSONArray(argumentsJson)
        // opt gives JSONObject.NULL for a JSON null, so each argument keeps its position.
        val arguments = Array<Any?>(json.length()) { json.opt(it) }
        return JSONObject.wrap(eventHost.emitEvent<Any?>(name, *arguments).result)?.let {
            // A string result is quoted so the page can parse it as JSON, while numbers, booleans,
            // arrays and objects already print as JSON text.
            if (it is String) JSONObject.quote(it) else it.toString()
        }
    }

    companion object {
        /**
         * Because the start is LAZY, the asset is read on the IO dispatcher only when first
         * started or awaited, and the text is then kept for every view.
         */
        val LORMEREX_SDK_JS: Deferred<String> = GlobalScope.async(Dispatchers.IO, CoroutineStart.LAZY) {
            PFiles.readAsset(GlobalAppContext.get().assets, "web/lormerex-sdk.js")
        }
    }
}
