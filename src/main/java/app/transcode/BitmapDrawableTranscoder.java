/*
 * Wraps a bitmap resource as a drawable resource without copying pixels: transcode passes the
 * bitmap resource and the stored Resources to LazyBitmapDrawableResource, which builds the
 * BitmapDrawable only when it is first requested.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into
 * {@link BitmapDrawable}s.
 */
public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    public final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        this.resources = resources;
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode,
            @NonNull Options options) {
        // The Resources give the drawable the display density it scales the bitmap against.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
