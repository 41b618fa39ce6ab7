package common

import android.os.Looper

object Md5Util {
    @JvmStatic
    fun isUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
