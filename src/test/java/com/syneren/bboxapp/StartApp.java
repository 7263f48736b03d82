package com.syneren.bboxapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syneren.bboxapp.activities.LoginActivity;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command's host: runs the app under Robolectric with its settings pointed at the
 * backend stand-in (-Dstart.backend), starts -Dstart.activity (the launcher by default), signs in
 * through the login form when -Dstart.signin=email:password is given, follows
 * the app's own activity starts, and leaves target/screen.txt and, with native graphics, target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String backend = System.getProperty("start.backend", "http://127.0.0.1:8089/");
        AppManager app = TestBackend.pointApp(backend);

        Intent intent = new Intent(app, Class.forName(System.getProperty("start.activity", "com.syneren.bboxapp.activities.IntroActivity")));
        if (intent.getComponent().getClassName().equals("com.beldevik.SDKMainActivity")) {
            // The SDK's host part, as the example does it, with a seeded club
            com.beldevik.HostExample.start(app, backend, "c1");
            intent = shadowOf(app).getNextStartedActivity();
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        String signIn = System.getProperty("start.signin", "");
        if (!signIn.isEmpty() && activity instanceof LoginActivity) {
            // Types -Dstart.signin=email:password into the login form and taps sign in
            ((CustomEditTextView) activity.findViewById(R.id.email)).setText(signIn.substring(0, signIn.indexOf(':')));
            ((CustomEditTextView) activity.findViewById(R.id.password)).setText(signIn.substring(signIn.indexOf(':') + 1));
            activity.findViewById(R.id.signIn).performClick();
        }
        for (int i = 0; i < 10; i++) {
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle();

        View root = activity.getWindow().getDecorView();
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // Only native graphics (start.sh turns it on where Robolectric ships its library) draws pixels
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File("target", "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        try (PrintWriter texts = new PrintWriter(new File("target", "screen.txt"), "UTF-8")) {
            texts.println(activity.getClass().getName());
            for (String text : TestBackend.texts(root)) if (!text.isEmpty()) texts.println(text);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " in target/");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

}
