package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import f0.Options;

import h0.Resource;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import app.resource.ByteArrayResource;

/**
 * A resource transcoder that converts {@link s0.GifDrawable}s into a copy of the bytes held in
 * their read-only data buffer.
 */
public final class GifBytesTranscoder implements ResourceTranscoder<s0.GifDrawable, byte[]> {
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<s0.GifDrawable> toTranscode,
            @NonNull Options options) {
        s0.GifDrawable gifData = toTranscode.get();
        // The read-only view has its own position and limit, so reading it never moves the
        // decoder's buffer.
        ByteBuffer byteBuffer = gifData.state.frameLoader.decoder.getData().asReadOnlyBuffer();
        AtomicReference bufferRef = b1.ByteBufferUtil.bufferRef;
        b1.ByteBufferUtil.SafeArray wrapper;
        if (!byteBuffer.isReadOnly() && byteBuffer.hasArray()) {
            byte[] array = byteBuffer.array();
            int arrayOffset = byteBuffer.arrayOffset();
            int limit = byteBuffer.limit();
            wrapper = new b1.ByteBufferUtil.SafeArray(array, arrayOffset, limit);
        } else {
            wrapper = null;
        }
        byte[] data;
        if (wrapper != null &&
                wrapper.offset == 0 &&
                wrapper.limit == wrapper.data.length) {
            data = byteBuffer.array();
        } else {
            // Copies from index 0 up to the limit into a fresh array that shares no storage with
            // the decoder. For example, limit 1024 gives a 1024-byte array.
            ByteBuffer safeCopy = byteBuffer.asReadOnlyBuffer();
            byte[] dest = new byte[safeCopy.limit()];
            ((Buffer) safeCopy).position(0);
            safeCopy.get(dest);
            data = dest;
        }
        return new ByteArrayResource(data);
    }
}
