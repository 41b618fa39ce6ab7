/*
 * Turns a Uri into a filesystem path. A file-scheme path is returned as is. A path containing
 * "external_files" is cut after that marker and tried both as given and under external storage.
 * Any other path is returned only if it names an existing readable file. Null means no usable path
 * was found.
 */
package com.pridavo.pio;

import android.net.Uri;
import android.os.Environment;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;


public final class PFilesKt {
    public static final PFilesKt INSTANCE = new PFilesKt();
    private static final String EXTERNAL_FILES = "external_files";

    private PFilesKt() {
    }

    private final String getUriPathByExternalPrefix(String path) {
        int index = path.indexOf(EXTERNAL_FILES);
        if (index < 0) {
            return null;
        }
        // Example: "/external_files/Download/a.txt" gives "/Download/a.txt", which is checked as
        // is and then under the external storage directory.
        String relativePath = path.substring(index + EXTERNAL_FILES.length());
        if (isValid(relativePath)) {
            return relativePath;
        }
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (file.exists() && file.canRead()) {
            return file.getPath();
        }
        return null;
    }

    private final boolean isValid(String path) {
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    public final String getFilePathFromUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        if (Intrinsics.areEqual(uri.getScheme(), "file")) {
            return path;
        }
        String uriPathByExternalPrefix = getUriPathByExternalPrefix(path);
        if (uriPathByExternalPrefix != null) {
            return uriPathByExternalPrefix;
        }
        if (isValid(path)) {
            return path;
        }
        return null;
    }
}
