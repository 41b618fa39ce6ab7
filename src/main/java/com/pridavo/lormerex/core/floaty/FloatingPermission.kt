/*
 * Checks the overlay permission and opens this package's page in the system overlay settings to
 * request it.
 */
package com.pridavo.lormerex.core.floaty

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import app.Strings

/** The overlay permission that floating windows need. */
object FloatingPermission {
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    @JvmStatic
    fun manageDrawOverlays(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service, start
        // the settings screen.
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** True when granted; otherwise asks the user for it and says so. */
    @JvmStatic
    fun ensurePermissionGranted(context: Context): Boolean {
        if (canDrawOverlays(context)) {
            return true
        }
        // Returns false at once; the grant happens later on the settings screen, so callers must
        // check again.
        manageDrawOverlays(context)
        Toast.makeText(context, Strings.text_no_floating_window_permission, Toast.LENGTH_SHORT).show()
        return false
    }
}
