// Stand-in for AndroidX Transition's TransitionManager (served only as an AAR): Android's own.
package androidx.transition;

import android.transition.Transition;
import android.view.ViewGroup;

public class TransitionManager {
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}
