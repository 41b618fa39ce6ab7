/*
 * Reads a GIF drawable's data buffer and returns its bytes as a byte-array resource. The code
 * shares the backing array only when a writable, array-backed view covers that whole array, and
 * copies the bytes otherwise.
 */
package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.resource.ByteArrayResource;

/**
 * A resource transcoder that converts {@link com.bumptech.glide.load.resource.gif.GifDrawable}s into a copy of the bytes held in
 * their read-only data buffer.
 */
public final class GifBytesTranscoder implements ResourceTranscoder<com.bumptech.glide.load.resource.gif.GifDrawable, byte[]> {
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<com.bumptech.glide.load.resource.gif.GifDrawable> toTranscode,
            @NonNull Options options) {
        com.bumptech.glide.load.resource.gif.GifDrawable gifData = toTranscode.get();
        // A separate view has its own position and limit, so reading from it leaves the drawable's
        // buffer position as it was.
        ByteBuffer byteBuffer = gifData.getBuffer().asReadOnlyBuffer();
        SafeArray wrapper;
        // A view from asReadOnlyBuffer reports isReadOnly true and hasArray false, so wrapper is
        // null here and the copy branch below supplies the bytes.
        if (!byteBuffer.isReadOnly() && byteBuffer.hasArray()) {
            byte[] array = byteBuffer.array();
            int arrayOffset = byteBuffer.arrayOffset();
            int limit = byteBuffer.limit();
            wrapper = new SafeArray(array, arrayOffset, limit);
        } else {
            wrapper = null;
        }
        byte[] data;
        // Sharing needs the view to start at offset 0 and end at the array's end, for example
        // offset 0 and limit 1024 on a 1024-byte array.
        if (wrapper != null &&
                wrapper.offset == 0 &&
                wrapper.limit == wrapper.data.length) {
            data = byteBuffer.array();
        } else {
            ByteBuffer safeCopy = byteBuffer.asReadOnlyBuffer();
            // The copy holds exactly limit bytes read from position 0, so it covers bytes 0 up to
            // limit whatever position the buffer had.
            byte[] dest = new byte[safeCopy.limit()];
            ((Buffer) safeCopy).position(0);
            safeCopy.get(dest);
            data = dest;
        }
        return new ByteArrayResource(data);
    }

    /** A buffer's backing array with the part of it that the buffer covers. */
    private static final class SafeArray {
        final byte[] data;
        final int offset;
        final int limit;

        SafeArray(byte[] data, int offset, int limit) {
            this.data = data;
            this.offset = offset;
            this.limit = limit;
        }
    }
}
