/*
 * Follows one experience card from the experiences tab into MainUnityActivity and back again. The
 * test clicks the tab and waits for the child fragment holding the cards to have a view, then
 * clicks exp_3. It reads the intent that MainActivity started for a result and checks its
 * "arguments" extra, a '*'-joined string built from the language and the current user.
 * MainUnityActivity is then built from that same intent. The test checks that it shows the string
 * and finishes with RESULT_OK on back, and finally hands the result back to MainActivity.
 */
package com.syneren.bboxapp.fragments.experiences;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.activities.MainUnityActivity;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExperiencesTest {

    @Test
    public void experienceOpensTheUnityStandInWithItsArgumentsAndComesBack() {
        ActivityController<MainActivity> controller = TestBackend.openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_exp).performClick();
        // All three conditions are needed because the cards live in a child fragment. Before that
        // child is added and inflated, get(0) would throw and getView() would return null.
        waitFor(() -> shown(main) instanceof MainExperiencesFragment
                && !shown(main).getChildFragmentManager().getFragments().isEmpty()
                && shown(main).getChildFragmentManager().getFragments().get(0).getView() != null);
        Fragment cards = shown(main).getChildFragmentManager().getFragments().get(0);
        // Checks that card exp_3 is the soccerJuggle experience before clicking it.
        assertEquals(main.getString(R.string.soccerJuggle), ((TextView) cards.getView().findViewById(R.id.exp_3).findViewById(R.id.title)).getText().toString());

        cards.getView().findViewById(R.id.exp_3).performClick();
        // The launch is read with getNextStartedActivityForResult, so the card must start Unity
        // for a result, not with a plain startActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        User user = AppManager.getInstance().getCurrentUser();
        // The expected arguments are the scene name, the language, "federacao" and -1, followed by
        // the user's entity, email and "first last" name, all joined with '*'.
        String arguments = "PlayersMinigame_AR*" + AppManager.getInstance().getLanguage() + "*federacao*-1*"
                + user.getEntity() + "*" + user.getEmail() + "*" + user.getFirst_name() + " " + user.getLast_name();
        assertEquals(arguments, started.intent.getStringExtra("arguments"));

        // Builds the Unity activity from the exact intent Main sent, so it receives the same
        // extras.
        ActivityController<MainUnityActivity> unity = Robolectric.buildActivity(MainUnityActivity.class, started.intent).setup();
        // The activity's content is expected to be a single TextView whose text includes the
        // arguments it received.
        TextView shown = (TextView) ((ViewGroup) unity.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains(arguments));
        unity.get().onBackPressed();
        assertTrue(unity.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unity.get()).getResultCode());

        // With the result in, back on Main no longer closes the task as it does while Unity runs
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        unity.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
