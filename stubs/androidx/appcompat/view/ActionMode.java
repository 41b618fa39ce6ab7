// Stand-in for AppCompat's ActionMode (served only as an AAR): the type its callbacks take.
package androidx.appcompat.view;

import android.view.Menu;
import android.view.MenuItem;

public abstract class ActionMode {
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    public abstract void finish();
}
