/*
 * Suspends until EventWebView.LORMEREX_SDK_JS yields its value.
 */
package com.pridavo.widget

suspend fun loadSdkScript(): Any? {
    return EventWebView.LORMEREX_SDK_JS.await()
}
