/*
 * Reads the app's icon resource id from its application info.
 */
package com.pridavo.lormerex.core.notification

import android.content.Context

object ScriptNotification {
    @JvmStatic
    fun getLauncherIcon(context: Context): Int = context.applicationInfo.icon
}
