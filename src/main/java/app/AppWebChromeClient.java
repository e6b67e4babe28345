/*
 * Shows page load progress on the activity's progress bar and serves the page's file inputs. The
 * page's callback is parked in activity.filePathCallback while the activity's file chooser
 * launcher runs, and that field is shared with whatever handles the launcher's result.
 */
package app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;

import com.ajdnikov.anzilock.MainActivity;

import r1.h_2;

/**
 * Progress bar plus the file chooser backing {@code <input type="file">}.
 */
public final class AppWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        h_2.e(view, "view");
        MainActivity activity = this.activity;
        ProgressBar progressBar = activity.progress;
        if (progressBar == null) {
            h_2.h("progress");
            throw null;
        }
        progressBar.setProgress(newProgress);
        ProgressBar progressBar2 = activity.progress;
        if (progressBar2 != null) {
            // Visible (0) while loading and gone (8) from 100 on, so the bar hides only when the
            // load is complete.
            progressBar2.setVisibility(newProgress < 100 ? 0 : 8);
        } else {
            h_2.h("progress");
            throw null;
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<android.net.Uri[]> callback, FileChooserParams params) {
        h_2.e(view, "view");
        h_2.e(callback, "callback");
        h_2.e(params, "params");
        MainActivity activity = this.activity;
        ValueCallback<android.net.Uri[]> valueCallback = activity.filePathCallback;
        // Only one chooser request may be pending; an earlier callback still waiting is answered
        // with null before the new one replaces it, so that page is not left waiting.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        activity.filePathCallback = callback;
        try {
            ActivityResultLauncher<Intent> launcher = activity.fileChooserLauncher;
            Intent intent = params.createIntent();
            h_2.d(intent, "createIntent(...)");
            // Returning true tells WebView that the callback will be answered later.
            launcher.launch(intent);
            return true;
        } catch (ActivityNotFoundException unused) {
            // No app can handle the chooser Intent, so the stored callback is dropped and false
            // tells WebView this method will not answer it.
            activity.filePathCallback = null;
            return false;
        }
    }
}
