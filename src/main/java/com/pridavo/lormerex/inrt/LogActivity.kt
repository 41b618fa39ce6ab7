/*
 * Shows the log fragment over the whole screen, with its back control hidden.
 */
package com.pridavo.lormerex.inrt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.LogFragment

/** The launcher: the log screen. */
class LogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard the restored one's state.
        if (savedInstanceState == null) {
            val fragment = LogFragment()
            fragment.arguments = Bundle().apply { putBoolean("hide_back", true) }
            fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
