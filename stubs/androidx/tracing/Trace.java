// Stand-in for AndroidX Tracing (served only as an AAR), which Glide calls: Android's own trace.
package androidx.tracing;

public final class Trace {
    private Trace() {
    }

    public static void beginSection(String label) {
        android.os.Trace.beginSection(label);
    }

    public static void endSection() {
        android.os.Trace.endSection();
    }

    public static boolean isEnabled() {
        return android.os.Trace.isEnabled();
    }
}
