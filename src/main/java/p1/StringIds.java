package p1;

/** String ids, under the names that the code uses. */
public final class StringIds {
    public static final int error_clip_too_large = xyz.anye.yuanshen.R.string.error_clip_too_large;

    private StringIds() {
    }
}
