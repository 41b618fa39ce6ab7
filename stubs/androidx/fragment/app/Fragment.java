// Stand-in for AndroidX's Fragment (served only as an AAR): Android's own Fragment, which has the
// members the app calls.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
