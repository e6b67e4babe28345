package app;

import com.ajdnikov.anzilock.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds its owner (the activity or a fragment) together with the listeners registered on it.
 */
public final class ListenerHolder {
    public kotlin.Function callback;
    public int kind;
    public Object target;
    // true when the owner is the activity, false for a fragment
    public final boolean activityBound;
    /**
     * Copy-on-write, so listeners can be added or removed while the list is being iterated.
     */
    public final CopyOnWriteArrayList listeners;

    public ListenerHolder(boolean activityBound) {
        this.activityBound = activityBound;
        listeners = new CopyOnWriteArrayList<>();
    }

    public ListenerHolder(MainActivity activity) {
        this(true);
        // kind 0 always pairs with an activity target, kind 1 with a fragment target.
        kind = 0;
        target = activity;
    }

    public ListenerHolder(androidx.fragment.app.Fragment fragment) {
        this(false);
        kind = 1;
        target = fragment;
    }

    public final void handle() {}
}
