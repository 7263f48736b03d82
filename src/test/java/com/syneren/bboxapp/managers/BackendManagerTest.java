/*
 * Signs up and signs in through BackendManager with a LoginActivity as host, and records every
 * EventBus message the calls post. await waits for a message by name and returns its first
 * occurrence. setUp points the app at the test backend, builds the host and registers for events,
 * and tearDown undoes the last two.
 */
package com.syneren.bboxapp.managers;

import static org.junit.Assert.assertEquals;

import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.LoginActivity;
import com.syneren.bboxapp.objects.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendManagerTest {

    private final List<EventBusMessage> events = new ArrayList<>();
    private ActivityController<LoginActivity> host;

    @Subscribe
    public void onEvent(EventBusMessage message) {
        events.add(message);
    }

    @Before
    public void setUp() {
        TestBackend.pointApp();
        host = Robolectric.buildActivity(LoginActivity.class).setup();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        host.pause().stop().destroy();
    }

    /**
     * Returns the first matching message, so events must be cleared between phases, or an earlier
     * message would match.
     */
    private EventBusMessage await(String message) {
        TestBackend.waitFor(() -> events.stream().anyMatch(e -> e.getMessage().equals(message)));
        return events.stream().filter(e -> e.getMessage().equals(message)).findFirst().get();
    }

    @Test
    public void signUpThenSignInSavesTheUser() {
        AppManager app = AppManager.getInstance();
        // The club selected before signUp becomes the user's club, checked as c2 after signing in
        // again.
        app.setSelectedClubID("c2");
        BackendManager.signUp("new.fan@example.com", "New", "Fan", "secret-1", host.get());
        await("SIGN_IN_OK");

        // resetData wipes the local user, so the sign-in must load it from the server; clearing
        // events keeps the sign-up's SIGN_IN_OK from satisfying the next await.
        app.resetData();
        events.clear();
        BackendManager.signIn("new.fan@example.com", "secret-1", host.get());
        await("SIGN_IN_OK");
        assertEquals("new.fan@example.com", app.getCurrentUser().getEmail());
        assertEquals("New", app.getFirstName());
        // The user's clubs arrive in their own MY_CLUBS_LOADED message, after SIGN_IN_OK.
        await("MY_CLUBS_LOADED");
        assertEquals("c2", app.getMyClub().getClub_id());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        BackendManager.signIn(TestBackend.EMAIL, "wrong-password", host.get());
        // The failure message carries the server's text as its data, and no current user is set.
        assertEquals("Invalid email or password", await("SIGN_IN_FAILURE").getData());
        assertEquals(null, AppManager.getInstance().getCurrentUser());
    }
}
