// Stand-in for AndroidX Transition's ChangeBounds (served only as an AAR): Android's own.
package androidx.transition;

public class ChangeBounds extends android.transition.ChangeBounds {
}
