package com.ajdnikov.anzilock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.notify.NotificationHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Jobs 5, 8 and 9: the page bridge AnziApp, the app state and the registration it carries. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** As the page does: from WebView's JavaScript thread, then the UI thread runs what it posted. */
    private void post(String json) throws Exception {
        MainActivity.Bridge bridge = (MainActivity.Bridge) shadowOf(activity.web).getJavascriptInterface("AnziApp");
        Thread page = new Thread(() -> bridge.postMessage(json));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portalPagesGetTheScriptThatCopiesPaintsAndGuardsScrolling() throws Exception {
        shadowOf(activity.web).getWebViewClient().onPageFinished(activity.web, "https://portal.example/");
        assertTrue(shadowOf(activity.web).getLastEvaluatedJavascript().contains("AnziApp.postMessage"));

        post("{\"t\":\"copy\",\"v\":\"INV-42\"}");
        assertEquals("INV-42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        post("{\"t\":\"bg\",\"v\":\"rgb(18, 52, 86)\"}");
        assertEquals(Color.rgb(18, 52, 86), activity.getWindow().getStatusBarColor());
        assertEquals(Color.rgb(18, 52, 86), activity.getWindow().getNavigationBarColor());
        post("{\"t\":\"scroll\",\"v\":true}");
        assertFalse(activity.refresh.isEnabled());
        post("{\"t\":\"scroll\",\"v\":false}");
        assertTrue(activity.refresh.isEnabled());
    }

    @Test
    public void otherPagesAndBrokenMessagesChangeNothing() throws Exception {
        shadowOf(activity.web).getWebViewClient().onPageFinished(activity.web, "https://discord.com/app");
        assertNull(shadowOf(activity.web).getLastEvaluatedJavascript());
        int color = activity.getWindow().getStatusBarColor();
        post("{\"t\":\"bg\",\"v\":\"\"}");
        post("not json");
        post("{\"t\":\"unknown\",\"v\":1}");
        assertEquals(color, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void accountRegistersTheDeviceAndStartsTheChecks() throws Exception {
        Harness.backend("tok", false);
        post("{\"t\":\"account\",\"v\":{\"device\":\"dev-1\",\"token\":\"tok\"}}");
        SharedPreferences prefs = NotificationHelper.INSTANCE.prefs(activity);
        assertEquals("dev-1", prefs.getString("device", null));
        assertEquals("tok", prefs.getString("token", null));
        WorkManager work = WorkManager.getInstance(activity);
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("notify-periodic").get().get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("notify-now").get().get(0).getState());

        post("{\"t\":\"account\",\"v\":null}");
        assertNull(prefs.getString("device", null));
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("notify-periodic").get().get(0).getState());
    }

    @Test
    public void notificationPermissionIsAskedOnceAndItsAnswerRefreshesTheState() throws Exception {
        Harness.backend("tok", false);
        activity.refreshAppState();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        NotificationHelper.INSTANCE.prefs(activity).edit().putString("device", "d1").commit();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("notify-periodic").get().size());
    }
}
