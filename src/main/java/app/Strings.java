package app;

/** The app's string ids, under the names that the code uses. */
public final class Strings {
    public static final int text_no_floating_window_permission = xyz.anye.yuanshen.R.string.text_no_floating_window_permission;
    public static final int error_clip_too_large = xyz.anye.yuanshen.R.string.error_clip_too_large;
    public static final int warn_memory_leak = xyz.anye.yuanshen.R.string.warn_memory_leak;

    private Strings() {
    }
}
