/*
 * Keeps one shared instance that holds a weak reference to the last registered activity, so the
 * tracker never stops that activity from being garbage collected.
 */
package tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the last registered activity without keeping it alive.
 */
public class ActivityTracker {
    private static ActivityTracker instance;
    private WeakReference<Activity> last;

    /**
     * Synchronized so that two threads calling for the first time cannot create two instances.
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void register(Activity activity) {
        last = new WeakReference<Activity>(activity);
    }
}
