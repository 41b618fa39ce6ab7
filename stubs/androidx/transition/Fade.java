// Stand-in for AndroidX Transition's Fade (served only as an AAR): Android's own.
package androidx.transition;

public class Fade extends android.transition.Fade {
    public Fade(int fadingMode) {
        super(fadingMode);
    }
}
