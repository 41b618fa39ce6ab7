/*
 * A functional interface, so a lambda can take the context and intent.
 */
package com.pridavo.lormerex.core.content

import android.content.Context
import android.content.Intent

/** A script's broadcast handler. */
fun interface BroadcastReceiverInterface {
    fun onReceive(context: Context, intent: Intent)
}
