/*
 * Goes from the home card "card-6" to the stadium list, opens a stadium's detail in the pager and
 * checks its fields. It then saves the screen's state into a Bundle and writes that Bundle to a
 * Parcel, so any value that cannot be parcelled throws. Finally it goes back to the list and from
 * there to home. The helpers return null or "" while a screen is not shown yet, so the waitRunning
 * conditions can poll before the views exist.
 */
package com.syneren.bboxapp.fragments.stadiums;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.fragments.MainHomeFragmentTest.homeCard;
import static com.syneren.bboxapp.TestBackend.waitRunning;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.fragments.MainHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainStadiumsFragmentTest {

    /**
     * Returns "" when the parent or the view is missing, so a polling condition never throws.
     */
    private static String text(View parent, int id) {
        TextView view = parent == null ? null : parent.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The view of the stadium the pager shows. */
    private static View detail(MainActivity main) {
        // Returns null until the pager is shown; the child fragment manager holds more than one
        // page, so the page whose PAGE argument equals the current item is the one picked.
        if (!(shown(main) instanceof StadiumsPagerFragment)) return null;
        Fragment pager = shown(main);
        int current = ((ViewPager) pager.requireView().findViewById(R.id.viewPager)).getCurrentItem();
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page.requireArguments().getInt("PAGE") == current) return page.getView();
        }
        return null;
    }

    /** The list page's own back button (the pager layout around it has another). */
    private static View listBack(MainActivity main) {
        // Takes the back button from the first child fragment that has a view.
        if (!(shown(main) instanceof MainStadiumsFragment)) return null;
        for (Fragment page : shown(main).getChildFragmentManager().getFragments()) {
            if (page.getView() != null) return page.getView().findViewById(R.id.back);
        }
        return null;
    }

    @Test
    public void stadiumListOpensADetailAndBackReturnsToTheListThenHome() {
        ActivityController<MainActivity> c = TestBackend.openMain();
        MainActivity main = c.get();
        homeCard(main, "card-6").performClick();
        // Waits until the second card's second line has text, by which time the first card is
        // filled too.
        waitRunning(() -> text(main.findViewById(R.id.card2), R.id.line2).length() > 0);
        View card = main.findViewById(R.id.card1);
        assertEquals("Northgate Athletic", text(card, R.id.line1));
        assertEquals("Northgate Arena", text(card, R.id.line2));

        card.performClick();
        waitRunning(() -> text(detail(main), R.id.line1).equals("Northgate Arena"));
        View detail = detail(main);
        assertEquals("41000", text(detail, R.id.capacity));
        assertEquals("1998", text(detail, R.id.opening));
        assertEquals(Color.rgb(21, 101, 192), ((ColorDrawable) detail.findViewById(R.id.background).getBackground()).getColor());

        // Leaving the app here saves the screen's state, which the system writes to a parcel
        Bundle saved = new Bundle();
        // Writing the saved Bundle to a Parcel throws if any saved value cannot be parcelled; the
        // parcel is then recycled and the activity brought back.
        c.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.recycle();
        c.restart().resume();

        // The detail view fetched before the restart is still the one used here.
        detail.findViewById(R.id.back_btn).performClick();
        // Waits until the list's back button has a click listener before tapping it.
        waitRunning(() -> listBack(main) != null && listBack(main).hasOnClickListeners());
        listBack(main).performClick();
        waitRunning(() -> shown(main) instanceof MainHomeFragment);
        c.pause().stop().destroy();
    }
}
