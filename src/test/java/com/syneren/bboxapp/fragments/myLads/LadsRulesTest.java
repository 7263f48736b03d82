/*
 * Checks My Lads rules in isolation by hosting single fragments in a bare AppCompatActivity rather
 * than MainActivity. @Before points the app at the test backend and applies the app theme before
 * setup, and show adds a fragment to android.R.id.content and waits for its view. Lad lists are
 * put straight into AppManager with addMyLads, and MainLadsFragment is told to reread them through
 * an EventBus message. The other tests build Lad, Player and PlayerStats objects from JSON with
 * Gson and read what the fragments and adapters make of them.
 */
package com.syneren.bboxapp.fragments.myLads;

import static com.syneren.bboxapp.TestBackend.waitFor;
import static com.syneren.bboxapp.TestBackend.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.customViews.LadProfileStatsView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.Player;
import com.syneren.bboxapp.objects.PlayerStats;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LadsRulesTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void host() {
        TestBackend.pointApp();
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup(), because setup creates the activity and inflates
        // its views.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private Fragment show(Fragment fragment) {
        // commitNow attaches the fragment before returning; the wait then covers view creation.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    /**
     * Numbers each lad by its position, so lads("Eve", "Ann") gives ean 1 for Eve and ean 2 for
     * Ann. Names are inserted raw into the JSON.
     */
    private static Lad[] lads(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) json.append(i > 0 ? "," : "").append("{\"ean\":").append(i + 1).append(",\"player_name\":\"").append(names[i]).append("\"}");
        return new Gson().fromJson(json + "]", Lad[].class);
    }

    private static Fragment page(Fragment pager, int index) {
        // The same page lookup as in the other pager tests: a page counts only once it has a view,
        // matched by its "PAGE" argument.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("PAGE") == index) return f;
        }
        return null;
    }

    @Test
    public void pagesHoldTheAddSlotAndSixEntriesEachAndEmptyPagesGo() {
        // Five lads plus the add slot fill exactly the six slots of one page.
        AppManager.getInstance().addMyLads(lads("Eve", "Ann", "Dee", "Bob", "Cid"));
        Fragment lads = show(new MainLadsFragment());
        ViewPager2 pager = lads.getView().findViewById(R.id.viewPager);
        waitFor(() -> page(lads, 0) != null);
        assertEquals(1, pager.getAdapter().getItemCount());
        // Eve lands in slot 5 because slot 0 is the add slot and the lads are expected to sort as
        // Ann, Bob, Cid, Dee, Eve.
        assertEquals("Eve", ((TextView) page(lads, 0).getView().findViewById(R.id.record_5).findViewById(R.id.name)).getText().toString());

        // A sixth lad opens a second page holding only it
        AppManager.getInstance().addMyLads(lads("Eve", "Ann", "Dee", "Bob", "Cid", "Fay"));
        // This message makes the fragment reload the lads from AppManager; without it the pager
        // keeps the old count.
        EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD"));
        waitFor(() -> pager.getAdapter().getItemCount() == 2 && page(lads, 1) != null);
        View second = page(lads, 1).getView();
        // Fay sorts last, so she alone moves to the second page and its remaining slots stay
        // invisible.
        assertEquals("Fay", ((TextView) second.findViewById(R.id.record_0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.record_1).getVisibility());

        // Back to five: the emptied page asks to go, and the pager steps back
        pager.setCurrentItem(1, false);
        AppManager.getInstance().addMyLads(lads("Eve", "Ann", "Dee", "Bob", "Cid"));
        EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD"));
        waitFor(() -> pager.getAdapter().getItemCount() == 1 && pager.getCurrentItem() == 0);
    }

    @Test
    public void positionsRankGoalkeeperFirstAndUnknownLast() {
        // The expected ranks are 1 to 5 in array order. The match ignores case and the words after
        // the first, and "Coach" is unknown, so it ranks 5.
        String[] positions = {"Goalkeeper", "defender", "Midfielder Centre", "Forward Left", "Coach"};
        for (int i = 0; i < positions.length; i++) {
            Player player = new Gson().fromJson("{\"position\":[\"" + positions[i] + "\"]}", Player.class);
            assertEquals(positions[i], i + 1, player.getPositionInt());
        }
        // A player with no position at all ranks with the unknown ones, at 5.
        assertEquals(5, new Gson().fromJson("{}", Player.class).getPositionInt());
    }

    /**
     * Builds a lad whose ladStats JSON fragment, either "" or fields ending in a comma, is spliced
     * in before "player". The fragment gets the same bundle keys a real launch would use, its
     * stats tab is opened, and the stats container is returned.
     */
    private View profile(String ladStats, String playerId) {
        Lad lad = new Gson().fromJson("{\"ean\":1,\"player_name\":\"Ann\",\"sportradar_id\":\"sr-c-1\",\"display_color\":\"rgb(10, 20, 30)\","
                + ladStats + "\"player\":{\"sportradar_id\":\"" + playerId + "\",\"position\":[\"Forward\"]}}", Lad.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLAYER", lad.getPlayer());
        bundle.putString("SOURCE", "SOURCE_LADS");
        bundle.putSerializable("LAD", lad);
        bundle.putString("IMG_LAD", "http://127.0.0.1:1/none.png");
        Fragment fragment = new LadProfileFragment();
        fragment.setArguments(bundle);
        View view = show(fragment).getView();
        view.findViewById(R.id.stats_btn).performClick();
        return view.findViewById(R.id.ladProfileStatsFragment);
    }

    @Test
    public void statsComeFromTheLadWhenAllFourAreThereElseFromTheServerElseDashes() {
        // All four on the lad: no server call (this player has no server stats)
        View own = profile("\"titles\":\"7\",\"awards\":\"6\",\"games\":\"5\",\"goals\":\"4\",", "sr-p-999");
        waitFor(() -> texts(own).contains("7"));
        assertTrue(texts(own).containsAll(java.util.Arrays.asList("6", "5", "4")));

        // One missing: the server's stats, here one page a league
        View served = profile("\"titles\":\"7\",\"awards\":\"6\",\"games\":\"5\",", "sr-p-101");
        waitFor(() -> texts(served).contains("Premier Division"));
        // Without goals, none of the lad's own values are used, so its "7" must not appear.
        assertFalse(texts(served).contains("7"));

        // The server has none: one page of dashes
        View none = profile("", "sr-p-999");
        waitFor(() -> texts(none).contains("-"));
        assertFalse(texts(none).contains("Premier Division"));
    }

    @Test
    public void severalStatsDropThoseWithoutLeagueButOneIsKept() {
        // Of the four stats, those with league "-" and "" are dropped, leaving 2 pages.
        PlayerStats[] several = new Gson().fromJson("[{\"league\":\"Premier Division\"},{\"league\":\"-\"},{\"league\":\"\"},{\"league\":\"Cup\"}]", PlayerStats[].class);
        assertEquals(2, new LadProfileStatsView.DataAdapter(activity.getSupportFragmentManager(), activity.getLifecycle(), several).getItemCount());
        PlayerStats[] one = new Gson().fromJson("[{\"league\":\"-\"}]", PlayerStats[].class);
        // A single stat is kept even with league "-", so the adapter is never left without a page.
        assertEquals(1, new LadProfileStatsView.DataAdapter(activity.getSupportFragmentManager(), activity.getLifecycle(), one).getItemCount());
    }
}
