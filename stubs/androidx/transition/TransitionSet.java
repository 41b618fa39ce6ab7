// Stand-in for AndroidX Transition's TransitionSet (served only as an AAR): Android's own.
package androidx.transition;

public class TransitionSet extends android.transition.TransitionSet {
}
