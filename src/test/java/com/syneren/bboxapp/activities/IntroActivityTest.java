/*
 * Checks under Robolectric that IntroActivity sends the user to the app store on resume and from
 * both its login and register buttons, and that it opens MainActivity on a sign-in success event
 * posted to the default EventBus but not on a clubs-loaded one. Each getNextStartedActivity call
 * removes one intent from the shadow's queue, so the assertions must read the intents in the order
 * they were started.
 */
package com.syneren.bboxapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void resumeAndButtonsOpenTheStoreAndSignInEventsOpenMain() {
        // setup() runs create, start and resume, so the store intent from resume is already queued
        // before any click.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals("market://details?id=com.mylads.app", store.getDataString());

        intro.findViewById(R.id.login).performClick();
        assertEquals("market", shadowOf(intro).getNextStartedActivity().getData().getScheme());
        intro.findViewById(R.id.register).performClick();
        assertEquals("market", shadowOf(intro).getNextStartedActivity().getData().getScheme());

        // Both button intents have been consumed by now, so assertNull shows that a clubs-loaded
        // event on its own starts nothing.
        EventBus.getDefault().post(new EventBusMessage("MY_CLUBS_LOADED", false));
        assertNull(shadowOf(intro).getNextStartedActivity());
        EventBus.getDefault().post(new EventBusMessage("SIGN_IN_OK", false));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
