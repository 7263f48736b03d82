package com.syneren.bboxapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.syneren.bboxapp.activities.LoginActivity;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/** Test helper: the backend stand-in in-process, and the app's own settings pointed at it. */
public final class TestBackend {

    public static final String EMAIL = "tester@example.com", PASSWORD = "TEST_PASSWORD_PLACEHOLDER";

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized String url() {
        if (server == null) server = BackendServer.start(0);
        return server.baseUrl();
    }

    /**
     * Writes the endpoints as DevSetupDialog does, then reloads them as a new session does. Also
     * creates Picasso's and Facebook's providers, which Robolectric does not start from the manifest.
     */
    public static AppManager pointApp() {
        return pointApp(url());
    }

    /** As pointApp(), at the backend stand-in's given base URL. */
    public static AppManager pointApp(String backend) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        AppManager app = AppManager.getInstance();
        app.define_Hestia(backend);
        app.define_Conduit(backend);
        app.define_Amphora(backend);
        app.resetData();
        return app;
    }

    /** Signs the seeded user in as LoginActivity does, then opens MainActivity and waits for its home screen. */
    public static ActivityController<MainActivity> openMain() {
        return openMain(login -> BackendManager.signIn(EMAIL, PASSWORD, login));
    }

    /** As openMain(), with signIn sending the sign-in (or sign-up) from the login screen. */
    public static ActivityController<MainActivity> openMain(Consumer<LoginActivity> signIn) {
        AppManager app = pointApp();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        signIn.accept(login.get());
        waitFor(() -> app.getCurrentUser() != null && app.getMyClub() != null);
        login.pause().stop().destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shown(controller.get()) instanceof MainHomeFragment);
        return controller;
    }

    /** The fragment MainActivity shows. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentsLayout);
    }

    /** As waitFor, letting the clock run so that layout frames and delayed work (Picasso) come. */
    public static void waitRunning(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The texts of the shown text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A finger's tap at the view's centre, sent to its window as a screen sends it. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types as a user does: a tap on the text field must focus it, then the text goes in as key presses. */
    public static void typeByHand(View field, String text) {
        tap(field);
        if (!field.isFocused()) throw new AssertionError("a tap did not focus the field");
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.getRootView().dispatchKeyEvent(key);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the whole view, laid out with a size, lies inside its window's visible area. */
    public static boolean onScreen(View view) {
        Rect visible = new Rect();
        return view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(visible)
                && visible.width() == view.getWidth() && visible.height() == view.getHeight();
    }

    /** Whether the titles and values of the four stat tiles under a stats view all lie on the screen. */
    public static boolean statsOnScreen(View stats) {
        waitRunning(() -> stats.getHeight() > 0);
        for (int id : new int[]{R.id.stat_0, R.id.stat_1, R.id.stat_2, R.id.stat_3}) {
            View tile = stats.findViewById(id);
            if (!onScreen(tile.findViewById(R.id.title)) || !onScreen(tile.findViewById(R.id.value))) return false;
        }
        return true;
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
