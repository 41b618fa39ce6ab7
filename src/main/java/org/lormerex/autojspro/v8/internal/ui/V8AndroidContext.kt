package org.lormerex.autojspro.v8.internal.ui

import android.content.Context
import android.content.ContextWrapper
import assets.DynamicAssetManager

/** The context that a script's UI is built in; its resources are the app's unless a script brings its own. */
class V8AndroidContext(base: Context) : ContextWrapper(base) {
    var dynamicAssetManager: DynamicAssetManager? = null
}
