// Stand-in for AndroidX's FragmentActivity (served only as an AAR), which Glide's request manager
// retriever checks for: Android's own Activity.
package androidx.fragment.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
