package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for converting one type of resource to another.
 *
 * @param <Z> The type of resource that will be transcoded from.
 * @param <R> The type of resource that will be transcoded to.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Transcodes a resource of type Z to a resource of type R.
     *
     * <p> This method may return null if the transcode failed or the given transformation
     * is not supported. </p>
     *
     * @param toTranscode The resource to transcode.
     * @param options     The set of options available to this transcoder.

     * @return A new transcoded resource or null.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
