/*
 * Handles the offline view's reload button. The activity's offline and web fields are read on
 * every click, and if either is still null the click ends in an exception instead of acting.
 */
package app;

import android.view.View;
import android.webkit.WebView;

import com.ajdnikov.anzilock.MainActivity;

import r1.h_2;

/**
 * The offline view's reload button: reloads the current page, or loads the start page when
 * nothing was loaded yet.
 */
public final class ReloadClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        View offline = activity.offline;
        if (offline == null) {
            h_2.h("offline");
            throw null;
        }
        // The offline view is hidden first; if the load fails again,
        // AppWebViewClient.onReceivedError shows it again.
        offline.setVisibility(8);
        WebView web = activity.web;
        if (web == null) {
            h_2.h("web");
            throw null;
        }
        String url = web.getUrl();
        // A null or empty URL means nothing has been loaded yet, so reload would have nothing to
        // repeat and the start page is loaded instead.
        if (url == null || url.length() == 0) {
            WebView web2 = activity.web;
            if (web2 == null) {
                h_2.h("web");
                throw null;
            }
            web2.loadUrl("https://portal.example/");
        } else {
            WebView web3 = activity.web;
            if (web3 == null) {
                h_2.h("web");
                throw null;
            }
            web3.reload();
        }
    }
}
