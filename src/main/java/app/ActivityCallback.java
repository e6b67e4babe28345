/*
 * Routes activity results back to MainActivity, with the kind chosen at construction deciding what
 * happens. Kind 0 hands a file chooser result to the page's pending file callback and clears it.
 * Any other kind expects a Boolean result, ignores its value and refreshes the app state.
 */
package app;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ajdnikov.anzilock.MainActivity;

import r1.h_2;

public final class ActivityCallback implements ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onActivityResult(Object value) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                ActivityResult r = (ActivityResult) value;
                int requestCode = MainActivity.initGuard;
                h_2.e(r, "r");
                ValueCallback<android.net.Uri[]> callback = activity.filePathCallback;
                // parseResult turns the result code and data Intent into the Uri array the page
                // receives, or null when the chooser was cancelled.
                if (callback != null) callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(r.getResultCode(), r.getData()));
                // Clearing the field after delivery means no later result can reach the same
                // callback, and onShowFileChooser finds no stale callback to cancel.
                activity.filePathCallback = null;
                break;
            }
            default: {
                ((Boolean) value).getClass();
                int requestCode = MainActivity.initGuard;
                activity.refreshAppState();
                break;
            }
        }
    }
}
