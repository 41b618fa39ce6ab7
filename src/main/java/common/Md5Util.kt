package common

import android.os.Looper

object Md5Util {
    /** The MD5 of the text's UTF-8 bytes, as lower-case hex. */
    @JvmStatic
    fun md5(text: String): String = hash.calcMd5Hex(text)

    @JvmStatic
    fun isUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
