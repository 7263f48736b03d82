/*
 * Checks the home feed. Each card layout shows its own views, and a click opens the screen for the
 * card's type. Pull to refresh reloads through the loading screen. The card list is ordered and
 * filtered by club. Card colour text converts to colours. homeCard uses a card's index in
 * AppManager.getCards() as its adapter position in the home list.
 */
package com.syneren.bboxapp.fragments;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.TestBackend.waitRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.fragments.experiences.MainExperiencesFragment;
import com.syneren.bboxapp.fragments.products.MainProductsFragment;
import com.syneren.bboxapp.fragments.stadiums.MainStadiumsFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Card;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Effects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {

    /** The home card view of the card with this id, scrolled into view. */
    public static View homeCard(MainActivity main, String id) {
        // Takes the last card whose id matches. A missing id leaves pos at -1, so no view holder
        // appears and waitRunning times out.
        List<Card> cards = AppManager.getInstance().getCards();
        int pos = -1;
        for (int i = 0; i < cards.size(); i++) if (cards.get(i).getAirtable_id().equals(id)) pos = i;
        final int at = pos;
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.scrollToPosition(at);
        // waitRunning advances the clock so that the scroll's layout frame runs and the holder at
        // that position is bound.
        waitRunning(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.card);
    }


    @Test
    public void cardsShowByLayoutAndOpenTheirScreenByType() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        // card id, layout, the view that layout shows, the screen its type opens
        Object[][] rows = {
                {"card-1", R.id.imageR, NewsFragment.class}, {"card-2", R.id.imageL, PollFragment.class},
                {"card-3", R.id.imgBackground, MainProductsFragment.class}, {"card-4", R.id.background, BrowserFragment.class},
                {"card-5", R.id.imageR, MainExperiencesFragment.class}, {"card-6", R.id.imgBackground, MainStadiumsFragment.class}};
        // For each row, the layout's own view must be visible. Background cards hide
        // linearLayout2; the others wait for text and for the loading background to be hidden;
        // imageR and imageL cards also carry a GradientDrawable on customLayout.
        for (Object[] row : rows) {
            View card = homeCard(main, (String) row[0]);
            TextView text = card.findViewById(R.id.text);
            assertEquals(View.VISIBLE, card.findViewById((int) row[1]).getVisibility());
            if ((int) row[1] == R.id.background) {
                assertEquals(View.GONE, card.findViewById(R.id.linearLayout2).getVisibility());
            } else {
                // The text arrives after delayed work, so the clock runs until it is filled.
                waitRunning(() -> text.getText().length() > 0);
                assertEquals(View.GONE, card.findViewById(R.id.loading_background).getVisibility());
            }
            if ((int) row[1] == R.id.imageR || (int) row[1] == R.id.imageL) {
                assertTrue(card.findViewById(R.id.customLayout).getBackground() instanceof GradientDrawable);
            }
            card.performClick();
            TestBackend.waitFor(() -> ((Class<?>) row[2]).isInstance(shown(main)));
            // Going back to a new home fragment makes the next homeCard call find the home list
            // again.
            AppManager.getInstance().changeScreen(new MainHomeFragment());
            TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        }
        c.pause().stop().destroy();
    }

    @Test
    public void pullToRefreshReloadsThroughTheLoadingScreen() throws Exception {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which is what a completed pull calls.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        View[] star = new View[1];
        // The assignment inside the condition keeps the loading screen's star1 view while that
        // screen is shown, before home replaces it.
        TestBackend.waitFor(() -> shown(main) instanceof LoadingScreenFragment
                && (star[0] = shown(main).requireView().findViewById(R.id.star1)) != null);
        TestBackend.waitFor(() -> shown(main) instanceof MainHomeFragment);
        // After the reload, the backend's feed gives 11 cards.
        assertEquals(11, AppManager.getInstance().getCards().size());
        // the loading screen's star cycle ends with its view
        star[0].setVisibility(View.GONE);
        // Four seconds of clock run after the star is hidden, and the star must still be GONE, so
        // the cycle does not show it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, star[0].getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void cardsOrderClubThenFeedOrderThenOpenWithPositionOneFirst() {
        Gson gson = new Gson();
        AppManager app = AppManager.getInstance();
        app.resetData();
        // Gson reads this JSON with unquoted keys and single quotes leniently.
        app.setMyClub(gson.fromJson("{id:'c1'}", Club.class));
        app.setClubsFeed(gson.fromJson("[{id:'c1'},{id:'c3'},{id:'c2'}]", Club[].class));
        // Trace: "first" (position 1) leads; "mine" from my club c1 comes next, while "hidden" is
        // unpublished and dropped. Then "c3" and "c2" follow in the feed's order (c1, c3, c2), not
        // by their positions. "open", with an empty club id, comes last, and "other" from c4, a
        // club outside the feed, is dropped.
        app.saveCards(gson.fromJson("["
                + "{airtable_id:'open', club_id:'', position:2},"
                + "{airtable_id:'c2', club_id:'c2', position:3},"
                + "{airtable_id:'hidden', club_id:'c1', published:false},"
                + "{airtable_id:'other', club_id:'c4'},"
                + "{airtable_id:'c3', club_id:'c3', position:4},"
                + "{airtable_id:'mine', club_id:'c1', position:5},"
                + "{airtable_id:'first', club_id:'-', position:1}]", Card[].class));
        List<String> ids = new ArrayList<>();
        for (Card card : app.getCards()) ids.add(card.getAirtable_id());
        assertEquals(List.of("first", "mine", "c3", "c2", "open"), ids);

        // a feed of one followed club keeps that club's cards
        app.setClubsFeed(gson.fromJson("[{id:'c3'}]", Club[].class));
        ids.clear();
        for (Card card : app.getCards()) ids.add(card.getAirtable_id());
        assertEquals(List.of("first", "mine", "c3", "open"), ids);
    }

    @Test
    public void cardColoursConvertFromRgbText() {
        // rgb text becomes uppercase hex with two digits per channel, so 10 gives 0A; text already
        // in hex comes back unchanged.
        assertEquals("#C62828", Effects.getHexColorFromRGB("rgb(198, 40, 40)"));
        assertEquals("#0A0B0C", Effects.getHexColorFromRGB("rgb(10,11,12)"));
        assertEquals("#123456", Effects.getHexColorFromRGB("#123456"));
        // Only exactly 0, 0, 0 counts as black; a channel of 1 or an empty string does not.
        assertTrue(Effects.isColorBlack("rgb(0, 0, 0)"));
        assertFalse(Effects.isColorBlack("rgb(0, 0, 1)"));
        assertFalse(Effects.isColorBlack(""));
        // Each RGB channel is scaled by the factor and alpha is kept: 198 by 0.3 gives 59 and 40
        // by 0.3 gives 12. With 1.5, 200 would give 300 and is capped at 255, 100 gives 150, and
        // alpha stays 128.
        assertEquals(Color.argb(255, 59, 12, 12), Effects.manipulateColor(Color.rgb(198, 40, 40), 0.3f));
        assertEquals(Color.argb(128, 255, 150, 0), Effects.manipulateColor(Color.argb(128, 200, 100, 0), 1.5f));
    }
}
