/*
 * Routes each event to the EventWebView callback that matches its sync flag. It returns false when
 * that callback is null, so the host falls back to its default result.
 */
package com.pridavo.widget

import com.pridavo.event.CoroutineSyncEventHost

class EventForwarder(private val webView: EventWebView) : (CoroutineSyncEventHost.Event) -> Boolean {
    override fun invoke(event: CoroutineSyncEventHost.Event): Boolean {
        if (!event.sync) {
            val callback = webView.webViewEventCallback ?: return false
            callback.onWebViewEvent(event)
        } else {
            val callback = webView.syncWebViewEventCallback ?: return false
            callback.onSyncWebViewEvent(event)
        }
        return true
    }
}
