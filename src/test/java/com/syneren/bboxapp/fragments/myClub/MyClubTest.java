/*
 * Checks the My Club tab of MainActivity end to end against the test backend. It covers the
 * standings and results for each league, the stadium screen, and the squad pages down to one
 * player's profile. @Before opens the tab and waits for page 0 of its pager to have a view; @After
 * tears the activity down. page and clubPage find ViewPager2 pages among the shown fragment's
 * child fragments by their "PAGE" argument, and this is how each test reaches views inside the
 * pager pages.
 */
package com.syneren.bboxapp.fragments.myClub;

import static com.syneren.bboxapp.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Club;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyClubTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMyClub() {
        controller = TestBackend.openMain();
        main = controller.get();
        main.findViewById(R.id.btn_myclub).performClick();
        TestBackend.waitFor(() -> clubPage(0) != null && clubPage(0).getView() != null);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The page fragment with a view that the shown pager holds at this page. */
    private Fragment page(int page) {
        // getInt("PAGE") yields 0 when the key is absent, so a child fragment without it would be
        // taken for page 0. The getView check skips pages that have been created but not yet
        // inflated.
        for (Fragment f : shown(main).getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("PAGE") == page && f.getView() != null) return f;
        return null;
    }

    private Fragment clubPage(int page) {
        // Null while another fragment is on top, so waitFor conditions stay false instead of
        // reading pages from the wrong screen.
        return shown(main) instanceof MainMyClubFragment ? page(page) : null;
    }

    /**
     * Throws if the id is absent, so it is only called once a wait has made sure the view exists.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void clubPageShowsStandingsAndResultsPerLeague() {
        View page = clubPage(0).getView();
        View top = page.findViewById(R.id.myClubMainCardView);
        // The rank is waited on because the standings fill in after the page view appears. The
        // other card values are read only after it shows.
        TestBackend.waitFor(() -> text(top, R.id.position).equals("2º"));
        assertEquals("Premier Division", text(top, R.id.league));
        assertEquals("8 : 4 : 8", text(top, R.id.wdlValue));
        assertEquals("28 : 22", text(top, R.id.goalsValue));

        ViewPager2 results = page.findViewById(R.id.viewPager);
        // The results pager inflates its pages after the card itself, so R.id.result can be null
        // at first.
        TestBackend.waitFor(() -> results.findViewById(R.id.result) != null);
        assertEquals("3-1", text(results, R.id.result));
        assertEquals("Riverside FC X Northgate Athletic", text(results, R.id.lastGameValue));
        // Only the sides are compared, because the next game's date follows them in the same
        // string.
        assertTrue(text(results, R.id.nextGameValue).startsWith("Harbour United X Riverside FC "));

        // The second league's page shows the cup in the club card, which has no rank
        results.setCurrentItem(1, false);
        TestBackend.waitFor(() -> text(top, R.id.league).equals("National Cup"));
        // The cup has no rank, so the position view is hidden entirely rather than left blank.
        assertEquals(View.GONE, top.findViewById(R.id.position).getVisibility());
        assertEquals("2 : 1 : 0", text(top, R.id.wdlValue));
    }

    @Test
    public void clubInfoWithNoLeaguesShowsTheCardsWithoutStandings() {
        // Replaces the club data with an empty league list and rebuilds the tab from it. The only
        // check is the wait below: the page must still come up with a result row even though no
        // league exists.
        AppManager.getInstance().getMyClub().setClubData(new Gson().fromJson("{\"data\": []}", Club.ClubInfo.class));
        // home, then the club tab again
        main.findViewById(R.id.btn_myclub).performClick();
        main.findViewById(R.id.btn_myclub).performClick();
        TestBackend.waitFor(() -> clubPage(0) != null && clubPage(0).getView().findViewById(R.id.viewPager).findViewById(R.id.result) != null);
    }

    @Test
    public void stadiumCardOpensTheStadiumAndBackReturns() {
        clubPage(0).getView().findViewById(R.id.myClubStadiumCardView).performClick();
        // isResumed makes sure the stadium fragment has finished its transaction before its views
        // are read.
        TestBackend.waitFor(() -> shown(main) instanceof MyClubStadiumFragment && shown(main).isResumed());
        View view = shown(main).getView();
        assertEquals("Riverside Park", text(view, R.id.line2));
        assertEquals("Riverside FC", text(view, R.id.clubName));
        assertEquals("32000", text(view, R.id.capacity));
        assertEquals("1923", text(view, R.id.opening));
        // The background is expected to be a plain ColorDrawable; any other drawable would make
        // the cast throw.
        assertEquals(0xFFC62828, ((ColorDrawable) view.findViewById(R.id.background).getBackground()).getColor());

        view.findViewById(R.id.back_btn).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainMyClubFragment);
    }

    @Test
    public void squadPagesOpenAPlayerProfileWithStatsAndBackReturnsToHisPage() {
        ((ViewPager2) shown(main).getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        TestBackend.waitFor(() -> clubPage(1) != null && clubPage(1).isResumed());
        clubPage(1).getView().findViewById(R.id.my_club_squad_card_view).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainMyClubSquadFragment);

        // four players under the squad card, by position then number; the fifth on page 1
        ViewPager2 pages = shown(main).getView().findViewById(R.id.viewPager);
        // Waits for both the adapter and the third slot, since slots inflate after the adapter is
        // set.
        TestBackend.waitFor(() -> pages.getAdapter() != null && pages.findViewById(R.id.record_2) != null);
        // Five players give two pages: four players in slots 2 to 5 of page 0, with slot 0 left
        // invisible, and the fifth alone in slot 0 of page 1.
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.record_0).getVisibility());
        assertEquals("1", text(pages.findViewById(R.id.record_2), R.id.number));
        assertEquals("8", text(pages.findViewById(R.id.record_5), R.id.number));
        pages.setCurrentItem(1, false);
        TestBackend.waitFor(() -> page(1) != null);
        View silva = page(1).getView().findViewById(R.id.record_0);
        assertEquals("9", text(silva, R.id.number));
        assertEquals(View.INVISIBLE, page(1).getView().findViewById(R.id.record_1).getVisibility());

        silva.performClick();
        // The profile pager opens on page 4 because Silva is the fifth player in squad order
        // (index 4). Waiting for that page to be resumed makes sure it is the one on screen.
        TestBackend.waitFor(() -> shown(main) instanceof MyClubSquadPagerFragment && page(4) != null && page(4).isResumed());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());
        // The logo is expected to be visible and tinted through a color filter on the profile
        // screen.
        assertNotNull(((ImageView) main.findViewById(R.id.logo)).getColorFilter());
        View profile = page(4).getView();
        assertEquals("Nico\nSilva", text(profile, R.id.name));
        assertEquals("9", text(profile, R.id.number));

        profile.findViewById(R.id.stats_btn).performClick();
        ViewPager2 stats = profile.findViewById(R.id.viewPager2);
        TestBackend.waitFor(() -> stats.getAdapter() != null);
        // Two stats pages are expected for this player.
        assertEquals(2, stats.getAdapter().getItemCount());

        profile.findViewById(R.id.back_btn).performClick();
        profile.findViewById(R.id.back_btn).performClick();
        TestBackend.waitFor(() -> shown(main) instanceof MainMyClubSquadFragment);
        ViewPager2 back = shown(main).getView().findViewById(R.id.viewPager);
        // Back returns to the squad pager on page 1, the page the player was opened from. This is
        // waited on because the pager restores its position after the view exists.
        TestBackend.waitFor(() -> back.getCurrentItem() == 1);
    }
}
