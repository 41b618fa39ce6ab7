package com.pridavo.lormerex.inrt

import android.os.Bundle
import android.preference.PreferenceActivity
import xyz.anye.yuanshen.R

/** The app's settings, written to the default preferences that Pref reads. */
class SettingsActivity : PreferenceActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
