/*
 * Adapts Android's abstract gesture result callback to the IGestureResultCallback interface,
 * forwarding each completed or cancelled gesture description unchanged. The annotations keep the
 * class from being removed by code shrinking and restrict it to API level 24 and later.
 */
package org.lormerex.autojspro.v8.api.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

@Keep
@RequiresApi(api = 24)
public final class GestureResultCallback extends AccessibilityService.GestureResultCallback {
    private final IGestureResultCallback callback;

    public GestureResultCallback(IGestureResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(GestureDescription gestureDescription) {
        this.callback.onCompleted(gestureDescription);
    }

    @Override
    public void onCancelled(GestureDescription gestureDescription) {
        this.callback.onCancelled(gestureDescription);
    }
}
