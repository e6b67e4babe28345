package com.ajdnikov.anzilock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.notify.NotificationHelper;
import backend.Backend;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: the backend stand-in, WorkManager's test driver, and running what the app enqueued. */
final class Harness {
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in, with the app pointed at it; registered: the prefs hold its device and token. */
    static Backend backend(String token, boolean registered) throws Exception {
        Backend backend = new Backend(token);
        System.setProperty("anzilock.backend", backend.url());
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        if (registered) NotificationHelper.INSTANCE.prefs(ctx()).edit().putString("device", "d1").putString("token", token).commit();
        return backend;
    }

    /** Runs the work enqueued under this unique name or tag, its constraints met, until it stops running. */
    static WorkInfo run(String name) throws Exception {
        WorkManager wm = WorkManager.getInstance(ctx());
        List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(name).get();
        UUID id = (infos.isEmpty() ? wm.getWorkInfosByTag(name).get() : infos).get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(ctx()).setAllConstraintsMet(id);
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = wm.getWorkInfoById(id).get();
            if (info.getState() != WorkInfo.State.RUNNING && info.getRunAttemptCount() > 0) return info;
            Thread.sleep(25);
        }
        throw new AssertionError("work still running");
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
