/*
 * Wraps a byte array as a Glide resource whose size is the array length; get returns the same
 * array each time, and recycle does nothing.
 */
package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public final class ByteArrayResource implements Resource<byte[]> {
    public final byte[] bytes;

    @Override
    public final int getSize() {
        return this.bytes.length;
    }

    @Override
    public final void recycle() {
    }

    public ByteArrayResource(byte[] bytes2) {
        // A null array is rejected here, so getSize and get always work on a non-null array.
        Objects.requireNonNull(bytes2, "Argument must not be null");
        this.bytes = bytes2;
    }

    @Override
    @NonNull
    public final Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    @NonNull
    public final byte[] get() {
        return this.bytes;
    }
}
