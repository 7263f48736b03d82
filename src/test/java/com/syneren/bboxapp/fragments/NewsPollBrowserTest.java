/*
 * Drives MainActivity from its home cards into a news item, a poll and a web page, and checks that
 * each one loads its content from the test backend and can return home. Each test opens
 * MainActivity through TestBackend.openMain and clicks a card found by homeCard. It then polls
 * with TestBackend.waitFor until the new screen has settled, asserts on it, and tears the
 * controller down through pause, stop and destroy. voteForTheFirst holds the whole poll round
 * trip, so the vote test can run it for two polls in a row on the same activity.
 */
package com.syneren.bboxapp.fragments;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.fragments.MainHomeFragmentTest.homeCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsPollBrowserTest {

    /**
     * Returns "" when the id is not in the current layout. This lets waitFor conditions be polled
     * while another screen is still showing; calling getText on a null view would throw instead.
     */
    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void newsCardLoadsItsItemAndCloseReturnsHome() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        homeCard(main, "card-1").performClick();
        // Waits on the title because the click alone does not mean the item has loaded. The body
        // is checked only after the headline appears.
        TestBackend.waitFor(() -> text(main, R.id.second_title).equals("Riverside extend Reyes' contract"));
        assertEquals("Goalkeeper Adam Reyes has signed a new three-year deal with Riverside FC.", text(main, R.id.top_text));

        main.findViewById(R.id.close).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        // Home is expected back on page 0. The -1 default makes a missing "PAGE" argument fail
        // rather than pass as 0.
        assertEquals(0, shown(main).getArguments().getInt("PAGE", -1));
        c.pause().stop().destroy();
    }

    /**
     * Each poll row has its own R.id.percent, so the label is looked up inside the row given by
     * entry (for example R.id.poll_0) rather than in the whole activity.
     */
    private static String percent(MainActivity main, int entry) {
        return ((TextView) main.findViewById(entry).findViewById(R.id.percent)).getText().toString();
    }

    /** Opens a poll card from home, votes for its first entry, sees the result, and goes back home. */
    private static void voteForTheFirst(MainActivity main, String card, String entry) {
        homeCard(main, card).performClick();
        // Waits for a click listener as well as the fragment, because performClick on a row with
        // no listener yet does nothing and the vote would be lost.
        TestBackend.waitFor(() -> shown(main) instanceof PollFragment && main.findViewById(R.id.poll_0).hasOnClickListeners());
        View option = main.findViewById(R.id.poll_0);
        assertEquals(entry, ((TextView) option.findViewById(R.id.name)).getText().toString());

        option.performClick();
        TestBackend.waitFor(() -> text(main, R.id.title).equals("You voted for " + entry + "!"));
        // With this vote as the only one counted, the first row shows 100% and row 3 shows 0%.
        assertEquals("100%", percent(main, R.id.poll_0));
        assertEquals("0%", percent(main, R.id.poll_3));
        // Going back home lets the next call find its card on the home screen.
        main.findViewById(R.id.back).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
    }

    @Test
    public void voteIsCountedAndAVotedPollShowsItsResult() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        voteForTheFirst(main, "card-2", "Nico Silva");
        // The manager's copy of poll-1 is expected to hold exactly the one vote cast above.
        assertEquals(1, AppManager.getInstance().getPoll("poll-1").getTotal_votes());

        // a second poll's result comes from the polls reloaded after its vote, also when reopened
        voteForTheFirst(main, "card-11", "Silva volley");
        // Reopening a poll that was just voted on must open straight on the result, not on the
        // voting rows.
        homeCard(main, "card-11").performClick();
        TestBackend.waitFor(() -> text(main, R.id.title).equals("You voted for Silva volley!"));
        assertEquals("100%", percent(main, R.id.poll_0));

        main.findViewById(R.id.back).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        // Opens poll-2 through AppManager.changeScreen rather than a card. It is expected to show
        // as voted for "Red stripes" although this test never voted on it, and with no click
        // listener on its rows, so it cannot be voted again.
        AppManager.getInstance().changeScreen(new PollFragment(), AppManager.getInstance().getPoll("poll-2"), 0);
        TestBackend.waitFor(() -> text(main, R.id.title).equals("You voted for Red stripes!"));
        assertFalse(main.findViewById(R.id.poll_0).hasOnClickListeners());
        c.pause().stop().destroy();
    }

    @Test
    public void webCardLoadsItsUrlAndCloseReturnsHome() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        homeCard(main, "card-4").performClick();
        TestBackend.waitFor(() -> shown(main) instanceof BrowserFragment);
        WebView web = main.findViewById(R.id.webView);
        // The expected URL is the backend's base URL plus the card's path. Under Robolectric,
        // shadowOf(web).getLastLoadedUrl reports what the WebView was last asked to load.
        assertEquals(TestBackend.url() + "web/history.html", shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.close).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        c.pause().stop().destroy();
    }
}
