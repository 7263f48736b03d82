/*
 * Drives LoginActivity against the in-process backend as a user would: the seeded email and
 * password go in as key presses, then a tap on sign in leads to MainActivity once the current user
 * and club have loaded. After that it follows the register link and the back action. The Config
 * qualifier gives a 360dp by 760dp screen, and tap() reads view positions from that layout.
 */
package com.syneren.bboxapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class LoginActivityTest {

    @Test
    public void signInOpensMainOnceUserAndClubAreLoadedAndLinksLeadToRegisterAndIntro() {
        AppManager app = TestBackend.pointApp();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // Email and password are compound views; typeByHand targets the inner editText, the field
        // that must take focus from the tap.
        TestBackend.typeByHand(login.findViewById(R.id.email).findViewById(R.id.editText), TestBackend.EMAIL);
        TestBackend.typeByHand(login.findViewById(R.id.password).findViewById(R.id.editText), TestBackend.PASSWORD);
        TestBackend.tap(login.findViewById(R.id.signIn));

        // The sign-in answer arrives on other threads, so waitFor pumps the main looper until an
        // intent is queued; peek leaves that intent in the queue for the next line to consume.
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestBackend.EMAIL, app.getCurrentUser().getEmail());
        assertEquals("c1", app.getMyClub().getClub_id());

        login.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Back from the login screen starts IntroActivity, which shows up as a started intent.
        login.onBackPressed();
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), back.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
