package org.lormerex.autojspro.v8.internal.ui

import android.content.Context
import android.content.ContextWrapper

/** The context that a script's UI is built in. */
class V8AndroidContext(base: Context) : ContextWrapper(base)
