/*
 * Drives the SDK screens end to end under Robolectric on a 360 by 760 dp screen. open runs
 * HostExample.start as a host would, builds SDKMainActivity from the intent it started and returns
 * the lads grid. Tests wait on TestBackend for asynchronous loads, open a lad's profile through
 * the pager, switch the biography and stats tabs, go back, and check that the copy in memory fills
 * the grid when a club cannot load. tearDown closes the last activity the controller holds.
 */
package com.beldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.syneren.bboxapp.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class SDKMainActivityTest {

    private ActivityController<SDKMainActivity> controller;

    /** The host's part as the example does it, then the activity it started. */
    private GridLayout open(String clubId) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates manifest providers only on demand; a device creates Picasso's at start
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Sets the base URL and club id and records the start intent, which getNextStartedActivity
        // then returns.
        HostExample.start(app, TestBackend.url(), clubId);
        controller = Robolectric.buildActivity(SDKMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return controller.get().findViewById(R.id.ladsGrid);
    }

    @After
    public void tearDown() {
        // In listComesFromMemoryWhenLoadingFails the first controller is already destroyed before
        // the second open replaces it, so only the last one is closed here.
        controller.pause().stop().destroy();
    }

    @Test
    public void exampleShowsTheClubLads() {
        GridLayout grid = open("c1");
        TestBackend.waitFor(() -> grid.getChildCount() > 0);
        // Club c1 loads four lads; the second record shows its name split onto two lines.
        assertEquals(4, grid.getChildCount());
        assertEquals("Ben\nHolt", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void ladProfileShowsBiographyAndServerStatsAndBackReturnsToTheList() {
        GridLayout grid = open("c1");
        TestBackend.waitFor(() -> grid.getChildCount() > 0);
        // The record's position is the page the pager opens at, so this opens the second lad,
        // tagged "f1".
        grid.getChildAt(1).performClick();
        // Waits until that page fragment exists and has a view.
        TestBackend.waitFor(() -> profile() != null && profile().getView() != null);
        View profile = profile().getView();
        assertEquals("Ben\nHolt", ((TextView) profile.findViewById(R.id.name)).getText().toString());

        profile.findViewById(R.id.biography_btn).performClick();
        TextView bio = profile.findViewById(R.id.ladProfileBioFragment).findViewById(R.id.biography);
        assertTrue(bio.isShown() && bio.getText().toString().contains("Ben Holt came through"));

        profile.findViewById(R.id.stats_btn).performClick();
        TestBackend.waitFor(() -> controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LadStatsContainerFragment && f.getView() != null));
        View stats = profile.findViewById(R.id.ladProfileStatsFragment);
        assertTrue(stats.isShown());
        // The league and the value 23 come from the stats TestBackend serves for this lad.
        assertEquals("Premier Division", ((TextView) stats.findViewById(R.id.league)).getText().toString());
        assertEquals("23", ((TextView) stats.findViewById(R.id.stat_0).findViewById(R.id.value)).getText().toString());
        assertTrue(TestBackend.statsOnScreen(stats));

        profile.findViewById(R.id.back_btn).performClick();
        profile.findViewById(R.id.back_btn).performClick();
        // The grid is looked up again on each check instead of reusing the earlier reference, and
        // it must hold four records again.
        TestBackend.waitFor(() -> controller.get().findViewById(R.id.ladsGrid) != null
                && ((GridLayout) controller.get().findViewById(R.id.ladsGrid)).getChildCount() == 4);
    }

    @Test
    public void listComesFromMemoryWhenLoadingFails() {
        GridLayout loaded = open("c1");
        TestBackend.waitFor(() -> loaded.getChildCount() > 0);
        // The first activity is closed so the second open starts with c1's lads already kept in
        // memory.
        controller.pause().stop().destroy();

        // An unknown club makes loading fail, so the four records can only come from memory.
        GridLayout grid = open("no-such-club");
        TestBackend.waitFor(() -> grid.getChildCount() > 0);
        assertEquals(4, grid.getChildCount());
    }

    @Test
    public void statsTabTakesALadWithoutPlayerAndStatsWithAnRgbClubColour() {
        open("c1");
        LadProfileFragment fragment = new LadProfileFragment();
        Bundle bundle = new Bundle();
        // The lad has an ean and an empty card but no player, and no PLAYER argument is given,
        // unlike the pager's pages.
        bundle.putSerializable("LAD", new Gson().fromJson("{\"ean\": 1, \"card\": {}}", Lad.class));
        fragment.setArguments(bundle);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.stats_btn).performClick();

        LadProfileStatsView stats = fragment.getView().findViewById(R.id.ladProfileStatsFragment);
        // Stats are set directly, with the club colour written as rgb(...) instead of hex.
        stats.setData(new PlayerStats[]{new PlayerStats("1", "2", "3", "4", "rgb(200, 16, 46)", "Premier Division")}, controller.get());
        assertTrue(stats.isShown());
    }

    private Fragment profile() {
        Fragment pager = controller.get().getSupportFragmentManager().findFragmentByTag(LadsPagerFragment.class.getName());
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which is the position
        // by default, so "f1" is the second lad.
        return pager == null ? null : pager.getChildFragmentManager().findFragmentByTag("f1");
    }
}
