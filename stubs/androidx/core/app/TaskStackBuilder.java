// Stand-in for AndroidX core's TaskStackBuilder (served only as an AAR): Android's own, as
// AppCompat's up navigation hands it on.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public final class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(Context context) {
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(Activity activity) {
        builder.addParentStack(activity);
        return this;
    }

    public void startActivities() {
        builder.startActivities();
    }
}
