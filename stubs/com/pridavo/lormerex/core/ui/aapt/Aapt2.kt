// Stand-in for the aapt2 tool that the device runs to compile a script's resources (not on this
// host): it can be made, and compiles nothing.
package com.pridavo.lormerex.core.ui.aapt

import android.content.Context

class Aapt2 private constructor(val context: Context, val debug: Boolean) {
    companion object {
        @JvmStatic
        fun createAapt2(context: Context, debug: Boolean): Aapt2 = Aapt2(context, debug)
    }
}
