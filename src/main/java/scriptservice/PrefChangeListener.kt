package scriptservice

import android.content.SharedPreferences
import com.pridavo.lormerex.ScriptService

/** Turns the service's foreground notification on and off with the "key_foreground_service" setting. */
class PrefChangeListener(private val service: ScriptService) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        if (key == "key_foreground_service") {
            service.setForegroundEnabled(prefs.getBoolean(key, false))
        }
    }
}
