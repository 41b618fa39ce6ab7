/*
 * Encodes the bitmap into an in-memory stream and returns the bytes as a new resource. The input
 * resource is recycled once encoding ends, so callers must not use it afterwards.
 */
package app.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import app.resource.ByteArrayResource;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into byte arrays by compressing them
 * to JPEGs.
 */
public final class BitmapJpegTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * 100 is the top of the 0 to 100 quality range that Bitmap.compress accepts.
     */
    public final int quality = 100;

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode,
            @NonNull Options options) {
        Bitmap bitmap = toTranscode.get();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, os);
        // Release comes after compress so the pixels are fully read before the resource gives up
        // its bitmap.
        toTranscode.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
