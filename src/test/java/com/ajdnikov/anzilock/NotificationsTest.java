package com.ajdnikov.anzilock;

import static com.ajdnikov.anzilock.Harness.ctx;
import static com.ajdnikov.anzilock.Harness.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.notify.NotificationHelper;
import backend.Backend;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 10 and 11: the notification check against the backend stand-in, and a tap on what it shows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final NotificationManager manager = ctx().getSystemService(NotificationManager.class);
    private final ShadowNotificationManager shown = shadowOf(manager);
    private Backend backend;

    @After
    public void stop() {
        backend.stop();
    }

    private WorkInfo.State check() throws Exception {
        NotificationHelper.INSTANCE.enqueueNotifyNow(ctx());
        return run("notify-now").getState();
    }

    @Test
    public void newNotificationsShowOnceOnTheirChannels() throws Exception {
        backend = Harness.backend("tok", true);
        backend.addNotification("Order", "Shipped", backend.url() + "/orders/1", false);
        backend.addNotification("Ticket", "New ticket", backend.url() + "/tickets/2", true);
        assertEquals(WorkInfo.State.SUCCEEDED, check());
        assertEquals(2, shown.size());
        assertEquals("account", shown.getNotification("n1", 1).getChannelId());
        assertEquals("staff", shown.getNotification("n2", 1).getChannelId());
        assertEquals(2, NotificationHelper.INSTANCE.prefs(ctx()).getLong("cursor", -1));

        manager.cancelAll();
        assertEquals(WorkInfo.State.SUCCEEDED, check());
        assertEquals(0, shown.size());
        assertTrue(backend.requests.contains("GET /api/app/notifications?after=2"));
    }

    @Test
    public void tapOpensTheAppOnTheNotificationsBackendUrlOnly() throws Exception {
        backend = Harness.backend("tok", true);
        backend.addNotification("Order", "Shipped", backend.url() + "/orders/1", false);
        backend.addNotification("Look-alike", "x", backend.url() + "0/phish", false);
        check();
        assertEquals(backend.url() + "/orders/1", opened(shown.getNotification("n1", 1)));
        assertEquals(backend.url() + "/", opened(shown.getNotification("n2", 1)));
    }

    private static String opened(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, tap).setup().get().web.getUrl();
    }

    @Test
    public void rejectedTokenClearsTheAccountAndItsWork() throws Exception {
        backend = Harness.backend("tok", true);
        NotificationHelper.INSTANCE.prefs(ctx()).edit().putString("token", "revoked").commit();
        NotificationHelper.INSTANCE.scheduleNotifications(ctx());
        check();
        assertNull(NotificationHelper.deviceId(ctx()));
        WorkInfo periodic = WorkManager.getInstance(ctx()).getWorkInfosForUniqueWork("notify-periodic").get().get(0);
        assertEquals(WorkInfo.State.CANCELLED, periodic.getState());
    }

    @Test
    public void noAccountAsksNothingAndFailuresRetry() throws Exception {
        backend = Harness.backend("tok", false);
        NotificationHelper.INSTANCE.prefs(ctx()).edit().putString("device", "d1").commit();
        assertEquals(WorkInfo.State.SUCCEEDED, check());
        assertTrue(backend.requests.isEmpty());

        NotificationHelper.INSTANCE.prefs(ctx()).edit().putString("token", "tok").commit();
        backend.outage(500, "Internal Server Error");
        assertEquals(WorkInfo.State.ENQUEUED, check());
        backend.outage(200, "<html>Maintenance</html>");
        assertEquals(WorkInfo.State.ENQUEUED, check());
        assertEquals(-1, NotificationHelper.INSTANCE.prefs(ctx()).getLong("cursor", -1));
    }
}
