package com.syneren.bboxapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RegisterActivityTest {

    /**
     * Sets a compound field's text through the view's own setText, with no focus or key events
     * involved.
     */
    private static void type(RegisterActivity a, int id, String text) {
        ((CustomEditTextView) a.findViewById(id)).setText(text);
    }

    /**
     * Fills all five text fields at once. First and last name are fixed, so callers vary only the
     * email and the two passwords.
     */
    private static void fill(RegisterActivity a, String email, String password, String confirmation) {
        type(a, R.id.email, email);
        type(a, R.id.firstName, "Robin");
        type(a, R.id.lastName, "Fan");
        type(a, R.id.password, password);
        type(a, R.id.passwordConfirm, confirmation);
    }

    /** Opens the club list from the club field, searches and taps the first club found. */
    private static void pickClub(RegisterActivity a, String search) {
        // Clicking the club field's overlay opens the searchable club list that the next lines
        // fill and read.
        a.findViewById(R.id.yourClub).findViewById(R.id.overlay).performClick();
        ((EditText) a.findViewById(R.id.searchTxt)).setText(search);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Search results come from the backend asynchronously, so the adapter is polled until it
        // has at least one row.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // An explicit measure and a fixed 1000 by 1000 layout make the RecyclerView create its
        // child views, so that getChildAt(0) returns a row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
    }

    @Test
    public void validSignUpCreatesTheAccountWithTheClubAndOpensMain() {
        AppManager app = TestBackend.pointApp();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        // The passwords are left empty here and typed by hand below, which sends them through the
        // real tap, focus and key path.
        fill(register, "robin@example.com", "", "");
        for (int id : new int[]{R.id.password, R.id.passwordConfirm}) {
            TestBackend.typeByHand(register.findViewById(id).findViewById(R.id.editText), "secret-2");
        }
        // The search must yield the club whose displayed name is asserted next; its id, c2, is
        // checked after sign-up.
        pickClub(register, "Northgate");
        assertEquals("Northgate Athletic", ((CustomEditTextView) register.findViewById(R.id.yourClub)).getText());

        // Sign-up goes through the network, so the test waits until both the current user and the
        // club are stored.
        register.findViewById(R.id.signIn).performClick();
        TestBackend.waitFor(() -> app.getCurrentUser() != null && app.getMyClub() != null);
        assertEquals("robin@example.com", app.getCurrentUser().getEmail());
        assertEquals("c2", app.getMyClub().getClub_id());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** The Graph profile request of getFbInfo is Facebook's; its answer is handed on as signInFacebook. */
    @Test
    public void facebookButtonStartsTheLoginAndTheFacebookSignInOpensMain() {
        AppManager app = TestBackend.pointApp();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        // The Facebook button starts FacebookActivity. getNextStartedActivity consumes that start,
        // while getNextStartedActivityForResult below reads the for-result record of the same
        // launch.
        register.findViewById(R.id.facebook_login).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // a failed login returned to the button's launch reaches the activity's callback
        Intent login = shadowOf(register).getNextStartedActivityForResult().intent;
        // A LoginClient error result carrying "Login denied" is sent back through receiveResult,
        // and the activity's callback shows it in a toast.
        shadowOf(register).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.Companion.createErrorResult(null, "Login denied", null)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Login denied"));

        BackendManager.signInFacebook("fb.fan@example.com", "Fb", "Fan", "fb-token", register);
        // MainActivity is started only after the backend answers the Facebook sign-in, so the test
        // waits until an intent is queued.
        TestBackend.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fb.fan@example.com", app.getCurrentUser().getEmail());
        controller.pause().stop().destroy();
    }

    @Test
    public void checksStopTheFormAndLinksLeadToLoginAndIntro() {
        TestBackend.pointApp();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();

        // An empty field, then a club typed but not picked, stop without a message
        fill(register, "", "secret-3", "secret-3");
        // Empty email: the click must stop the form without a toast.
        register.findViewById(R.id.signIn).performClick();
        type(register, R.id.email, "robin.b@example.com");
        // The club is typed as text but not picked from the list, so this click must also stop the
        // form.
        type(register, R.id.yourClub, "Riverside FC");
        register.findViewById(R.id.signIn).performClick();
        // Neither stop produced a toast, so the latest toast is still null.
        assertNull(ShadowToast.getLatestToast());

        pickClub(register, "Riverside");
        // With a club now picked, an email without an @ reaches the email check, which toasts
        // emailError.
        type(register, R.id.email, "robin.example.com");
        register.findViewById(R.id.signIn).performClick();
        assertEquals(register.getString(R.string.emailError), ShadowToast.getTextOfLatestToast());

        // Mismatched passwords toast passwordsDontMatch and clear both password fields, and no
        // user is signed in.
        fill(register, "robin.b@example.com", "secret-3", "secret-4");
        register.findViewById(R.id.signIn).performClick();
        assertEquals(register.getString(R.string.passwordsDontMatch), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((CustomEditTextView) register.findViewById(R.id.password)).getText());
        assertEquals("", ((CustomEditTextView) register.findViewById(R.id.passwordConfirm)).getText());
        assertNull(AppManager.getInstance().getCurrentUser());

        // The login link starts LoginActivity, and back from the register screen starts
        // IntroActivity.
        register.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        register.onBackPressed();
        assertEquals(IntroActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
