package com.ajdnikov.anzilock;

import static com.ajdnikov.anzilock.Harness.ctx;
import static com.ajdnikov.anzilock.Harness.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.notify.NotificationHelper;
import app.pins.UnpinReceiver;
import backend.Backend;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 12 and 13: push (a new token, a message) and pinned entries with their unpin action. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPinsTest {
    private final ShadowNotificationManager shown = shadowOf(ctx().getSystemService(NotificationManager.class));
    private final PushService push = Robolectric.setupService(PushService.class);
    private Backend backend;

    @After
    public void stop() {
        backend.stop();
        FirebaseApp.clearInstancesForTest();
    }

    private static void firebase() {
        FirebaseApp.initializeApp(ctx(), new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("AIzaSyA-example-not-a-real-key-00000000").setProjectId("anzilock-test").setGcmSenderId("1234567890").build());
    }

    private static boolean enqueued(String name) throws Exception {
        return !WorkManager.getInstance(ctx()).getWorkInfosForUniqueWork(name).get().isEmpty();
    }

    @Test
    public void newTokenReachesTheBackendOnceRegistered() throws Exception {
        backend = Harness.backend("tok", false);
        firebase();
        push.onNewToken("push-1");
        assertFalse(enqueued("notify-push-token"));

        NotificationHelper.INSTANCE.prefs(ctx()).edit().putString("device", "d1").putString("token", "tok").commit();
        FirebaseApp.clearInstancesForTest();
        push.onNewToken("push-1");
        assertFalse(enqueued("notify-push-token"));

        firebase();
        push.onNewToken("push-2");
        assertEquals(WorkInfo.State.SUCCEEDED, run("notify-push-token").getState());
        assertEquals("push-2", backend.pushToken);

        backend.outage(404, "");
        push.onNewToken("push-3");
        assertEquals(WorkInfo.State.FAILED, run("notify-push-token").getState());
    }

    @Test
    public void pushMessageStartsACheckNow() throws Exception {
        backend = Harness.backend("tok", true);
        push.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(enqueued("notify-now"));
    }

    @Test
    public void pinsFollowTheBackendAndUnpinReachesIt() throws Exception {
        backend = Harness.backend("tok", true);
        backend.addPin("eu-1", "EU 1", "Pinned server");
        backend.addPin("us-2", "US 2", "Pinned server");
        NotificationHelper.INSTANCE.enqueueNotifyNow(ctx());
        run("notify-now");
        Notification pin = shown.getNotification("eu-1", 2);
        assertEquals("pins", pin.getChannelId());
        assertTrue((pin.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(shown.getNotification("us-2", 2));

        backend.pins.remove("us-2");
        NotificationHelper.INSTANCE.enqueueNotifyNow(ctx());
        run("notify-now");
        assertNull(shown.getNotification("us-2", 2));

        new UnpinReceiver().onReceive(ctx(), shadowOf(pin.actions[0].actionIntent).getSavedIntent());
        assertNull(shown.getNotification("eu-1", 2));
        assertEquals(WorkInfo.State.SUCCEEDED, run(UnpinWorker.class.getName()).getState());
        assertTrue(backend.pins.isEmpty());
    }

    @Test
    public void unpinRetriesOnServerErrorsAndForgetsUnknownPins() throws Exception {
        backend = Harness.backend("tok", true);
        new UnpinReceiver().onReceive(ctx(), new android.content.Intent().putExtra("network", "gone"));
        assertEquals(WorkInfo.State.SUCCEEDED, run(UnpinWorker.class.getName()).getState());
        assertTrue(backend.requests.contains("POST /api/app/pins/gone/unpin"));

        WorkManager.getInstance(ctx()).pruneWork();
        backend.outage(500, "down");
        new UnpinReceiver().onReceive(ctx(), new android.content.Intent().putExtra("network", "gone"));
        assertEquals(WorkInfo.State.ENQUEUED, run(UnpinWorker.class.getName()).getState());
    }
}
