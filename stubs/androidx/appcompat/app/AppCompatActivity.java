// Stand-in for AndroidX AppCompat's AppCompatActivity (served only as an AAR): the members the app
// calls and overrides, on top of Android's own Activity and its action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void onSupportActionModeStarted(ActionMode mode) {
    }

    public void onSupportActionModeFinished(ActionMode mode) {
    }

    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    public void onSupportContentChanged() {
    }

    /** Navigates to the parent activity; false when there is none. */
    public boolean onSupportNavigateUp() {
        return onNavigateUp();
    }

    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        builder.addParentStack(this);
    }

    public void onPrepareSupportNavigateUpTaskStack(TaskStackBuilder builder) {
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    protected void onResumeFragments() {
    }

    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
    }
}
