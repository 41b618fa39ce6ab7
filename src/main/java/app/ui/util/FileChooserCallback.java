/*
 * Delivers a file chooser result to a WebView callback: on the matching request code it parses the
 * result intent into URIs with the platform helper, hands them over, then removes itself from the
 * registry.
 */
package app.ui.util;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public final class FileChooserCallback implements ActivityResultListener {

    public final ValueCallback callback;
    public final ActivityResultListener.Registry listener;

    public FileChooserCallback(ValueCallback callback, ActivityResultListener.Registry listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code of the file chooser.
        if (requestCode == 24009) {
            // parseResult yields null when the result is not OK or the intent carries no data.
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Removal follows delivery, so only a result with this code ends the registration;
            // other codes leave it in place.
            listener.removeListener(this);
        }
    }
}
