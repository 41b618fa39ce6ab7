// Stand-in for OpenCV's Android-only Utils (not served): the member the app reaches, copying an
// RGBA Mat's pixels into a bitmap.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    private static void nMatToBitmap2(long matAddr, Bitmap bitmap, boolean premultiplyAlpha) {
        Mat mat = new Mat(matAddr);
        Mat rgba = new Mat();
        mat.convertTo(rgba, CvType.CV_8UC4);
        byte[] data = new byte[(int) (rgba.total() * rgba.channels())];
        rgba.get(0, 0, data);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * 4;
            pixels[i] = (data[o + 3] & 0xff) << 24 | (data[o] & 0xff) << 16 | (data[o + 1] & 0xff) << 8 | (data[o + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
