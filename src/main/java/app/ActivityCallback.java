package app;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ajdnikov.anzilock.MainActivity;

import r1.h_2;

public final class ActivityCallback implements C.i_2, C.j_2 {
    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void a(Object value) {
        MainActivity activity = this.activity;
        // kind 0 delivers a file-chooser result to the pending WebView callback; any other kind
        // expects a Boolean value and only refreshes the app state.
        switch (this.kind) {
            case 0: {
                d.a_2 r = (d.a_2) value;
                int requestCode = MainActivity.initGuard;
                h_2.e(r, "r");
                ValueCallback<android.net.Uri[]> callback = activity.filePathCallback;
                if (callback != null) callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(r.b, r.c));
                // Cleared after delivery so a later result never reaches a callback that was
                // already answered.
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
