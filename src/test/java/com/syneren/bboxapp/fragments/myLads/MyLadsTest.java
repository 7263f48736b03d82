/*
 * Runs the My Lads tab inside MainActivity against the test backend on a fixed 360 by 760 dp
 * screen, so layouts measure the same on every run. The tests cover the list in my-lads mode and
 * in all-lads mode, adding and removing a lad through the server, and a lad's profile with its
 * biography, stats and experience launch. @Before opens the tab and waits for page 0. page, slot,
 * name and pages read the pager of whatever fragment MainActivity shows, so they keep working
 * after the screen changes.
 */
package com.syneren.bboxapp.fragments.myLads;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.TestBackend.texts;
import static com.syneren.bboxapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.activities.MainUnityActivity;
import com.syneren.bboxapp.managers.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class MyLadsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMyLads() {
        controller = TestBackend.openMain();
        main = controller.get();
        main.findViewById(R.id.btn_lads).performClick();
        waitFor(() -> page(0) != null);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The page of the pager MainActivity shows at the given index, once its view exists. */
    private Fragment page(int index) {
        // shown can be null between fragments, so this returns null and lets waitFor keep polling.
        if (shown(main) == null) return null;
        for (Fragment f : shown(main).getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("PAGE") == index) return f;
        }
        return null;
    }

    private View slot(int page, int slot) {
        // Each page has six slots; a slot outside 0 to 5 would throw
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.record_0, R.id.record_1, R.id.record_2, R.id.record_3, R.id.record_4, R.id.record_5};
        return page(page).getView().findViewById(ids[slot]);
    }

    private String name(int page, int slot) {
        return ((TextView) slot(page, slot).findViewById(R.id.name)).getText().toString();
    }

    private int pages() {
        // Counts the pages of the pager on the shown fragment, so it keeps working after the lads
        // fragment is rebuilt.
        return ((ViewPager2) shown(main).getView().findViewById(R.id.viewPager)).getAdapter().getItemCount();
    }


    @Test
    public void showsMyLadsOnOnePageAndAllLadsWhenTheModeIsOff() {
        // The add slot, then the user's two lads sorted by club and name
        assertEquals(1, pages());
        assertEquals(View.VISIBLE, slot(0, 0).findViewById(R.id.addBtn).getVisibility());
        assertEquals("Leo\nByrne", name(0, 1));
        assertEquals("Adam\nReyes", name(0, 2));
        // Two lads fill slots 1 and 2, and slot 3 onward stays invisible.
        assertEquals(View.INVISIBLE, slot(0, 3).getVisibility());

        // Add slot -> add or buy card -> add: every lad, six to a page
        slot(0, 0).performClick();
        waitFor(() -> main.findViewById(R.id.addOrBuyLadsContainer).getVisibility() == View.VISIBLE);
        // leftBtn on the add-or-buy card is the add choice, which switches the list to every lad.
        main.findViewById(R.id.leftBtn).performClick();
        waitFor(() -> pages() == 3 && page(2) != null);
        assertEquals("Eli\nCosta", name(0, 1));
        // All lads fill three pages, with Tom Okafor alone on the last one.
        assertEquals("Tom\nOkafor", name(2, 0));
        assertEquals(View.INVISIBLE, slot(2, 1).getVisibility());
    }

    @Test
    public void addsALadAndRemovesItAgain() {
        slot(0, 0).performClick();
        main.findViewById(R.id.leftBtn).performClick();
        waitFor(() -> pages() == 3 && name(0, 1).equals("Eli\nCosta"));

        // Tapping a lad the user lacks adds it on the server; my lads come back with it
        slot(0, 1).performClick();
        // Three lads and a single page show that the list has gone back to my-lads mode with the
        // new lad included.
        waitFor(() -> AppManager.getInstance().getMyLads().size() == 3 && pages() == 1);
        assertEquals("Eli\nCosta", name(0, 1));
        // Eli Costa now sorts ahead of Leo Byrne.
        assertEquals("Leo\nByrne", name(0, 2));

        // Its remove button asks first; confirming removes it on the server
        slot(0, 1).findViewById(R.id.removeLad).performClick();
        // The same add-or-buy container is reused to confirm the removal, and leftBtn confirms it.
        waitFor(() -> main.findViewById(R.id.addOrBuyLadsContainer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.leftBtn).performClick();
        waitFor(() -> AppManager.getInstance().getMyLads().size() == 2 && name(0, 1).equals("Leo\nByrne"));
    }

    @Test
    public void profileShowsTheLadWithBiographyAndStatsThenOpensTheExperience() {
        // Slot 1 holds the first lad, so the profile pager opens on page 0; the next lad is on
        // page 1.
        slot(0, 1).performClick();
        waitFor(() -> shown(main) instanceof LadsPagerFragment && page(0) != null);
        View profile = page(0).getView();
        assertEquals("Leo\nByrne", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("10", ((TextView) profile.findViewById(R.id.number)).getText().toString());
        assertEquals("2025/26 Home", ((TextView) profile.findViewById(R.id.club)).getText().toString());

        profile.findViewById(R.id.biography_btn).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ladProfileBioFragment).getVisibility());
        // The biography only needs to show some text; its content is not pinned.
        assertTrue(texts(profile.findViewById(R.id.ladProfileBioFragment)).get(0).length() > 0);

        // This lad has no stats of its own: the server's, one page a league
        profile.findViewById(R.id.stats_btn).performClick();
        View stats = profile.findViewById(R.id.ladProfileStatsFragment);
        // Leo Byrne's stats come from the server, one page per league, with "23" among the values.
        waitFor(() -> texts(stats).contains("Premier Division"));
        assertTrue(texts(stats).contains("23"));
        assertTrue(TestBackend.statsOnScreen(stats));

        // The next lad carries its own stats
        ((ViewPager2) shown(main).getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        waitFor(() -> page(1) != null);
        View next = page(1).getView();
        assertEquals("Adam\nReyes", ((TextView) next.findViewById(R.id.name)).getText().toString());
        next.findViewById(R.id.stats_btn).performClick();
        // Adam Reyes carries his own stats, so the titlesWon label and his "60" are expected.
        waitFor(() -> texts(next.findViewById(R.id.ladProfileStatsFragment)).contains(main.getString(R.string.titlesWon)));
        assertTrue(texts(next.findViewById(R.id.ladProfileStatsFragment)).contains("60"));
        assertTrue(TestBackend.statsOnScreen(next.findViewById(R.id.ladProfileStatsFragment)));

        next.findViewById(R.id.experiences_btn).performClick();
        // Unlike the experiences card, this launch uses a plain startActivity, so it is read with
        // getNextStartedActivity.
        Intent unity = shadowOf(main).getNextStartedActivity();
        assertEquals(MainUnityActivity.class.getName(), unity.getComponent().getClassName());
        // The lad's experience passes only four '*'-joined fields: scene, language, the club's
        // text, and -1. No user fields are included.
        assertEquals("PlayersRealSize_AR*" + AppManager.getInstance().getLanguage() + "*benfica*-1", unity.getStringExtra("arguments"));
    }
}
