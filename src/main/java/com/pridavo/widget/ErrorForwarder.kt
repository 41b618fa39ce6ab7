/*
 * Makes an EventWebView usable as an error handler function.
 */
package com.pridavo.widget

class ErrorForwarder(private val webView: EventWebView) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        webView.onError(e)
    }
}
