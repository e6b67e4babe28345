/*
 * Suspension frame for NotificationHelper.fetchNotifications: the context and mutex slots hold
 * values across a suspension, and m calls fetchNotifications again with this frame.
 */
package app;

import android.content.Context;

import app.notify.NotificationHelper;

import kotlinx.coroutines.sync.Mutex;

public final class FetchNotificationsContinuation extends k1.b_2 {
    public final NotificationHelper api;
    public Object result;
    public int state;
    public Context context;
    public Mutex mutex;

    public FetchNotificationsContinuation(NotificationHelper api, k1.b_2 completion) {
        super(completion);
        this.api = api;
    }

    @Override
    public final Object m(Object $result) {
        this.result = $result;
        // The sign bit of state is set and result keeps the resumed value before re-entry.
        this.state |= Integer.MIN_VALUE;
        return api.fetchNotifications(null, this);
    }
}
