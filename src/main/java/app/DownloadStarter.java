/*
 * Turns each WebView download into a system DownloadManager request and tells the user with a
 * toast. The file name is guessed once and used both as the notification title and as the target
 * file in the public Downloads folder.
 */
package app;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ajdnikov.anzilock.MainActivity;
import com.ajdnikov.anzilock.R;

import r1.h_2;

/**
 * Hands WebView downloads to {@link DownloadManager}; the session cookie is only sent along for
 * the app's own host.
 */
public final class DownloadStarter implements DownloadListener {
    public final MainActivity activity;

    public DownloadStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        int requestCode = MainActivity.initGuard;
        Uri uri = Uri.parse(url);
        // DownloadManager takes only http and https; a page's blob: or data: address is left alone.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) return;
        // guessFileName uses the Content-Disposition header, then the URL path, with the MIME type
        // deciding the extension when the name has none.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setMimeType(mimeType)
                .setTitle(fileName)
                .addRequestHeader("User-Agent", userAgent)
                .setNotificationVisibility(1)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        if (h_2.a(uri.getHost(), "portal.example")) {
            // The cookies stored for this exact url are copied in; without them the download would
            // not carry the page's login session.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) request.addRequestHeader("Cookie", cookie);
        }

        Context context = this.activity;
        DownloadManager manager = ContextCompat.getSystemService(context, DownloadManager.class);
        // If the service is unavailable the download is silently skipped, yet the toast below is
        // still shown.
        if (manager != null) manager.enqueue(request);

        Toast.makeText(context, context.getString(R.string.download_started, new Object[] { fileName }), Toast.LENGTH_SHORT).show();
    }
}
