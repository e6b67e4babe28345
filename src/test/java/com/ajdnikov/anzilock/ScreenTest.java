package com.ajdnikov.anzilock;

import static com.ajdnikov.anzilock.Harness.request;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4, 6 and 7: the start, links, offline view, pull to refresh, file upload, downloads. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final WebViewClient client = shadowOf(activity.web).getWebViewClient();
    private final WebChromeClient chrome = shadowOf(activity.web).getWebChromeClient();

    @Test
    public void startsOnThePortalAndFollowsNotificationUrls() {
        assertEquals("https://portal.example/", activity.web.getUrl());
        assertTrue(activity.web.getSettings().getJavaScriptEnabled());
        chrome.onProgressChanged(activity.web, 40);
        assertEquals(40, activity.progress.getProgress());
        assertEquals(View.VISIBLE, activity.progress.getVisibility());
        chrome.onProgressChanged(activity.web, 100);
        assertEquals(View.GONE, activity.progress.getVisibility());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/n/7")));
        assertEquals("https://portal.example/n/7", activity.web.getUrl());
    }

    @Test
    public void linksStayInsideGoOutsideOrAreDropped() {
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("https://portal.example/a", true)));
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("https://cdn.discord.com/x", true)));
        assertFalse(client.shouldOverrideUrlLoading(activity.web, request("ftp://files.example/x", false)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("https://notdiscord.com/", true)));
        assertEquals("https://notdiscord.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("mailto:team@portal.example", true)));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:team@portal.example", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.web, request("ftp://files.example/x", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedPageShowsOfflineViewAndItsButtonReloads() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        client.onReceivedError(activity.web, request("https://portal.example/x.png", false), error);
        assertEquals(View.GONE, activity.offline.getVisibility());
        client.onReceivedError(activity.web, request("https://portal.example/", true), error);
        assertEquals(View.VISIBLE, activity.offline.getVisibility());

        activity.findViewById(R.id.reload).performClick();
        assertEquals(View.GONE, activity.offline.getVisibility());
        assertEquals(1, shadowOf(activity.web).getReloadInvocations());

        client.onReceivedError(activity.web, request("https://portal.example/", true), error);
        client.onPageStarted(activity.web, "https://portal.example/", null);
        assertEquals(View.GONE, activity.offline.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsUntilThePageEnds() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refresh)).onRefresh();
        assertEquals(1, shadowOf(activity.web).getReloadInvocations());
        client.onPageFinished(activity.web, "https://portal.example/");
        assertFalse(activity.refresh.isRefreshing());
    }

    /** Robolectric has no WebView engine for parseResult: this reads the picked file as Chromium does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void chosenFileReachesThePage() {
        Object[] earlier = {"waiting"};
        Uri[][] received = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(activity.web, uris -> earlier[0] = uris, chooser()));
        assertTrue(chrome.onShowFileChooser(activity.web, uris -> received[0] = uris, chooser()));
        assertNull(earlier[0]);

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/report.pdf");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, received[0]);
        assertNull(activity.filePathCallback);
    }

    @Test
    public void chooserWithNoAppToPickFilesIsDropped() {
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.web, uris -> fail(), chooser()));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void downloadsCarryTheCookieOnlyForThePortalAndSkipPageAddresses() {
        CookieManager.getInstance().setCookie("https://portal.example/", "session=s1");
        shadowOf(activity.web).getDownloadListener().onDownloadStart("https://portal.example/files/a.pdf", "UA",
                "attachment; filename=a.pdf", "application/pdf", 10);
        shadowOf(activity.web).getDownloadListener().onDownloadStart("https://cdn.example/b.pdf", "UA",
                null, "application/pdf", 10);
        shadowOf(activity.web).getDownloadListener().onDownloadStart("blob:https://portal.example/5e1f", "UA",
                null, "text/csv", 10);

        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(2, manager.getRequestCount());
        assertTrue(shadowOf(manager.getRequest(0)).getRequestHeaders().contains(Pair.create("Cookie", "session=s1")));
        assertTrue(shadowOf(manager.getRequest(1)).getRequestHeaders().stream().noneMatch(h -> h.first.equals("Cookie")));
        assertEquals("a.pdf", String.valueOf(shadowOf(manager.getRequest(0)).getTitle()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("b.pdf"));
    }

    private static WebChromeClient.FileChooserParams chooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }
}
