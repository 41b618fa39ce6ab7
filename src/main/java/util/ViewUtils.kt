/*
 * Sets a view's layout width and height. The view must already have layout params, and assigning
 * them back makes it lay out again.
 */
package util

import android.view.View

object ViewUtils {
    @JvmStatic
    fun setViewSize(view: View, width: Int, height: Int) {
        val params = view.layoutParams
        params.width = width
        params.height = height
        view.layoutParams = params
    }
}
