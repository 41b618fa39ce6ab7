/*
 * Resolves a Promise with the value a ValueCallback receives; a null or non-String value makes the
 * cast throw.
 */
package com.pridavo.widget

import android.webkit.ValueCallback
import app.event.Promise

class ResolvingValueCallback<T>(private val promise: Promise) : ValueCallback<Any?> {
    override fun onReceiveValue(value: Any?) {
        promise.resolve(value as String)
    }
}
