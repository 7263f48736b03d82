package com.syneren.bboxapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.syneren.bboxapp.managers.AppManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Test helper: the backend stand-in in-process, and the app's own settings pointed at it. */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized String url() {
        if (server == null) server = BackendServer.start(0);
        return server.baseUrl();
    }

    /**
     * Writes the endpoints as DevSetupDialog does, then reloads them as a new session does. Also
     * creates Picasso's provider, which Robolectric does not start from the manifest.
     */
    public static AppManager pointApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppManager app = AppManager.getInstance();
        app.define_Hestia(url());
        app.define_Conduit(url());
        app.define_Amphora(url());
        app.resetData();
        return app;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
