// Stand-in for OpenCV's Android-only Utils (not served): the member the app reaches, copying an
// RGBA Mat's pixels into a bitmap. It reads the Mat through the natives of OpenCV's Java Mat, since a
// Java Mat made around the address would delete it when collected.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

import java.lang.reflect.Method;

public class Utils {
    private static void nMatToBitmap2(long matAddr, Bitmap bitmap, boolean premultiplyAlpha) throws ReflectiveOperationException {
        int channels = (int) matNative("n_channels").invoke(null, matAddr);
        int count = bitmap.getWidth() * bitmap.getHeight();
        byte[] data = new byte[count * channels];
        Method get = Mat.class.getDeclaredMethod("nGetB", long.class, int.class, int.class, int.class, byte[].class);
        get.setAccessible(true);
        get.invoke(null, matAddr, 0, 0, data.length, data);
        int[] pixels = new int[count];
        for (int i = 0; i < count; i++) {
            int o = i * channels;
            int alpha = channels == 4 ? data[o + 3] & 0xff : 0xff;
            pixels[i] = alpha << 24 | (data[o] & 0xff) << 16 | (data[o + 1] & 0xff) << 8 | (data[o + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private static Method matNative(String name) throws NoSuchMethodException {
        Method method = Mat.class.getDeclaredMethod(name, long.class);
        method.setAccessible(true);
        return method;
    }
}
