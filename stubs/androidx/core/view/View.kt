// Stand-in for AndroidX core-ktx's View extensions (served only as an AAR): the one the app uses.
package androidx.core.view

import android.view.View

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
