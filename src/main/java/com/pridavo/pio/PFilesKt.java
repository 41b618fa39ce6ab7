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

    private final String getUriPathByExternalPrefix(String str) {
        String str2;
        int indexOf$default = str.indexOf(EXTERNAL_FILES);
        // 14 is the length of "external_files"
        if (indexOf$default < 0 || (str2 = str.substring(indexOf$default + 14)) == null) {
            return null;
        }
        if (isValid(str2)) {
            return str2;
        }
        File file = new File(Environment.getExternalStorageDirectory(), str2);
        if (file.exists() && file.canRead()) {
            return file.getPath();
        }
        return null;
    }

    private final boolean isValid(String str) {
        File file = new File(str);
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
