package com.pridavo.lormerex.core.pref

import android.content.SharedPreferences
import android.preference.PreferenceManager
import appcontext.GlobalAppContext

/** The app's settings: the default preferences that the settings screen writes. */
object Pref {
    fun get(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(GlobalAppContext.get())

    /** This app is a packaged script runtime, not the editor. */
    fun isInrtEnvironment(): Boolean = true
}
