/*
 * Drives the store from the products tab: grid pages of tiles, a product's profile with buy-now,
 * the cart bar's count and total, and the cart panel with its rows. It also covers closing a
 * profile back to the grid page it came from and going from the grid back home. The expected
 * prices and numbers come from AppManager's lad list, in the same order as the grid slots. The
 * fixed 360x760dp screen keeps each tile's layout the same, so on-screen checks always see the
 * same result.
 */
package com.syneren.bboxapp.fragments.products;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.TestBackend.waitFor;
import static com.syneren.bboxapp.TestBackend.waitRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Lad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StoreTest {

    /**
     * Reads a TextView in the fragment that is currently shown.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) shown(main).requireView().findViewById(id)).getText().toString();
    }

    /** Opens the lad in the given slot of the grid page shown, whose name, club and price show on its tile, and waits for its profile. */
    private static void openSlot(MainActivity main, int record, Lad lad) {
        // Waits until the grid is shown, the slot exists and its tile displays this lad's price,
        // so the tile is bound to the expected lad before it is tapped.
        waitRunning(() -> shown(main) instanceof MainProductsFragment && shown(main).requireView().findViewById(record) != null
                && ((TextView) shown(main).requireView().findViewById(record).findViewById(R.id.price)).getText().toString().equals(lad.getPrice_pvp_euro()));
        View tile = shown(main).requireView().findViewById(record);
        // Name, club and price must each lie on screen inside the tile, which depends on the fixed
        // screen size in @Config.
        for (int id : new int[]{R.id.name, R.id.club, R.id.price}) assertTrue(TestBackend.onScreen(tile.findViewById(id)));
        TestBackend.tap(tile);
        // The profile counts as loaded once buy-now exists and the number shown equals this lad's
        // number.
        waitFor(() -> shown(main) instanceof ProductsPagerFragment && shown(main).requireView().findViewById(R.id.buyNow) != null
                && text(main, R.id.number).equals(String.valueOf(lad.getNumber())));
        assertEquals(lad.getPrice_pvp_euro(), text(main, R.id.price));
    }

    @Test
    public void buyTwoOfOneLadAndOneOfAnotherThenRemoveARow() {
        ActivityController<MainActivity> controller = TestBackend.openMain();
        MainActivity main = controller.get();
        List<Lad> lads = AppManager.getInstance().getLads();
        main.findViewById(R.id.btn_products).performClick();
        waitFor(() -> shown(main) instanceof MainProductsFragment);
        // The products screen shows the availableSoon view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.availableSoon).getVisibility());

        openSlot(main, R.id.record_0, lads.get(0));
        // Two taps on buy-now add two copies of the first lad, which the cart keeps as a single
        // row of quantity 2.
        shown(main).requireView().findViewById(R.id.buyNow).performClick();
        shown(main).requireView().findViewById(R.id.buyNow).performClick();
        shown(main).requireView().findViewById(R.id.close).performClick();
        openSlot(main, R.id.record_1, lads.get(1));
        shown(main).requireView().findViewById(R.id.buyNow).performClick();

        // The total is worked out in cents; for example, prices of 1299 and 500 give 2 × 1299 +
        // 500 = 3098, shown as "30.98€".
        int total = 2 * lads.get(0).getPrice_pvp() + lads.get(1).getPrice_pvp();
        assertEquals("3", ((TextView) main.findViewById(R.id.items)).getText().toString());
        assertEquals(String.format("%.2f€", total / 100.0), ((TextView) main.findViewById(R.id.price)).getText().toString());

        // Tapping the item count opens the cart panel.
        main.findViewById(R.id.items).performClick();
        View cart = main.findViewById(R.id.cartView);
        RecyclerView rows = cart.findViewById(R.id.recyclerView);
        // Waits until the RecyclerView has laid out one row per distinct lad.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.quantity)).getText().toString());
        assertEquals(String.format("%.2f€", total / 100.0), ((TextView) cart.findViewById(R.id.total_price)).getText().toString());

        // Remove on the first row drops both copies at once, leaving 1 item whose price is now the
        // whole total.
        rows.getChildAt(0).findViewById(R.id.remove).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("1", ((TextView) main.findViewById(R.id.items)).getText().toString());
        assertEquals(lads.get(1).getPrice_pvp_euro(), ((TextView) cart.findViewById(R.id.total_price)).getText().toString());
        cart.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, cart.getVisibility());

        // The cart belongs to the AppManager singleton, so it is emptied here for later tests.
        AppManager.getInstance().clearCart();
        controller.pause().stop().destroy();
    }

    @Test
    public void productProfileClosesToItsGridPageAndBackGoesHome() {
        ActivityController<MainActivity> controller = TestBackend.openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_products).performClick();
        waitFor(() -> shown(main) instanceof MainProductsFragment);
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        openSlot(main, R.id.record_0, AppManager.getInstance().getLads().get(6));

        shown(main).requireView().findViewById(R.id.close).performClick();
        waitFor(() -> shown(main) instanceof MainProductsFragment
                && ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem() == 1);
        // From the grid, back goes home, and the home fragment is expected to get a PAGE argument
        // of 1, the same index as the grid page left.
        main.findViewById(R.id.back).performClick();
        waitFor(() -> shown(main) instanceof MainHomeFragment);
        assertEquals(1, shown(main).requireArguments().getInt(AppManager.PAGE));
        controller.pause().stop().destroy();
    }
}
