package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import f0.Options;

import h0.Resource;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    public final i0.BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    public final ResourceTranscoder<s0.GifDrawable, byte[]> gifBytesTranscoder;

    public DrawableBytesTranscoder(@NonNull i0.BitmapPool bitmapPool,
            @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
            @NonNull ResourceTranscoder<s0.GifDrawable, byte[]> gifBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifBytesTranscoder = gifBytesTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
            @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        // The bitmap is rewrapped as a pool-backed bitmap resource for the bitmap transcoder. The
        // drawable resource itself is not recycled here.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            return bitmapBytesTranscoder.transcode(o0.BitmapResource.obtain(bitmap, bitmapPool), options);
        } else if (drawable instanceof s0.GifDrawable) {
            // The same resource is passed on, cast to the GIF type, which the instanceof check
            // above makes valid.
            return gifBytesTranscoder.transcode((Resource<s0.GifDrawable>) (Resource) toTranscode, options);
        } else {
            // Any other drawable type is unsupported and yields null, as the interface allows.
            return null;
        }
    }
}
