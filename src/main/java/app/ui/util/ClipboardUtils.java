/*
 * Copies text to and reads it from the system clipboard. setText turns null into empty text, cuts
 * text longer than 512,000 characters to that length with a short toast, then stores a plain-text
 * clip. getText2 returns the first item's text, or empty text.
 */
package app.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;

import android.widget.Toast;

import common.Md5Util;

public final class ClipboardUtils {

    public static void setText(Context context, CharSequence text){
        if (text == null) {
            text = "";
        }
        // 500 * 1024 = 512000 characters; for example, 600000 characters are cut to the first
        // 512000.
        if (text.length() > 500 * 1024) {
            text = text.subSequence(0, 500 * 1024);
            AppGlobals globals = AppGlobals.INSTANCE;
            int messageId = app.Strings.error_clip_too_large;
            // Toasts must be shown on the main thread.
            if (Md5Util.isUiThread()) {
                Toast.makeText(globals.getContext(), messageId, Toast.LENGTH_SHORT).show();
            } else {
                // Other threads post a ToastRunnable to the global handler instead.
                globals.getHandler().post(new ToastRunnable(messageId));
            }
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets an empty label; only the text is meant to be read back.
        ClipData clipData = ClipData.newPlainText("", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @NonNull
    public static CharSequence getText2(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // A missing clip, a clip with no items or an item without text all end as empty text.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        return text == null ? "" : text;
    }
}
