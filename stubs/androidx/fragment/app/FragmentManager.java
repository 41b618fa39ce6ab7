// Stand-in for AndroidX's FragmentManager (served only as an AAR): Android's own, as Glide reaches it.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public boolean isDestroyed() {
        return manager.isDestroyed();
    }
}
