/*
 * Turns a drawable resource into bytes by choosing a transcoder from the drawable's class. A
 * bitmap drawable's bitmap is wrapped in a pooled bitmap resource and sent to the bitmap
 * transcoder. A GIF drawable's resource goes to the GIF transcoder as it is, and any other
 * drawable yields null. The two delegate transcoders are supplied by the caller, so the byte
 * format depends on them.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    public final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    public final ResourceTranscoder<com.bumptech.glide.load.resource.gif.GifDrawable, byte[]> gifBytesTranscoder;

    public DrawableBytesTranscoder(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool,
            @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
            @NonNull ResourceTranscoder<com.bumptech.glide.load.resource.gif.GifDrawable, byte[]> gifBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifBytesTranscoder = gifBytesTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
            @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // The bitmap is wrapped with the pool because the bitmap transcoder takes a Resource
            // of Bitmap, and that wrapper can recycle the bitmap into this pool.
            return bitmapBytesTranscoder.transcode(com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, bitmapPool), options);
        } else if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
            // The instanceof test above makes this unchecked cast through the raw Resource type
            // hold; the same resource object is passed on.
            return gifBytesTranscoder.transcode((Resource<com.bumptech.glide.load.resource.gif.GifDrawable>) (Resource) toTranscode, options);
        } else {
            // Null signals an unsupported drawable type, which the interface allows.
            return null;
        }
    }
}
