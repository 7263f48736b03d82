/*
 * Checks the cart rules of the shared AppManager instance: copies with the same EAN merge into one
 * row whose quantity rises, item counts include every copy, and totals are kept in cents and shown
 * as euros. Tests that fill the cart clear it at the end, because the singleton keeps its cart
 * from one test to the next.
 */
package com.syneren.bboxapp.fragments.products;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Lad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    /**
     * Only ean and price_pvp are set in the JSON, so every other field keeps Gson's default value.
     */
    private static Lad lad(long ean, int cents) {
        return new Gson().fromJson("{\"ean\":" + ean + ",\"price_pvp\":" + cents + "}", Lad.class);
    }

    @Test
    public void eachCopyOfAnEanRaisesItsRowAndTotalsCountEveryCopy() {
        AppManager app = AppManager.getInstance();
        assertEquals("0.00€", app.getCartPriceEuro());
        Lad bought = lad(1, 1299);
        app.addToCart(bought);
        app.addToCart(bought);
        app.addToCart(bought);
        // A separate object with EAN 1 still joins the first row rather than opening a new one, so
        // the cart ends with two rows and the first has quantity 4.
        app.addToCart(lad(1, 1299));
        app.addToCart(lad(2, 5));

        assertEquals(2, app.getCart().size());
        assertEquals(4, app.getCart().get(0).getCartQuantity());
        assertEquals(5, app.getCartSize());
        // The total is 4 × 1299 + 5 = 5201 cents, shown as "52.01€".
        assertEquals("52.01€", app.getCartPriceEuro());
        app.clearCart();
    }

    @Test
    public void removeTakesTheWholeRowAndABuyAfterwardsStartsAtOne() {
        AppManager app = AppManager.getInstance();
        Lad bought = lad(1, 1299);
        app.addToCart(bought);
        app.addToCart(bought);
        app.addToCart(lad(2, 5));
        // EAN 99 is not in the cart, so this removal leaves all three items in place.
        app.removeFromCart(99);
        assertEquals(3, app.getCartSize());

        // Removing EAN 1 drops its whole row, both copies at once, and leaves only the 5-cent
        // item.
        app.removeFromCart(1);
        assertEquals(1, app.getCartSize());
        assertEquals("0.05€", app.getCartPriceEuro());
        app.addToCart(bought);
        // The quantity of the same object starts again at 1 after its row was removed, so the
        // total is 1299 + 5 = 1304 cents, or "13.04€".
        assertEquals(1, bought.getCartQuantity());
        assertEquals("13.04€", app.getCartPriceEuro());
        app.clearCart();
        assertEquals(0, app.getCartSize());
    }

    @Test
    public void pricesAreCentsShownAsEuroWithTwoDecimals() {
        // The price is the cent value divided by 100 and shown with two decimals, so 5 becomes
        // "0.05€" and 10000 becomes "100.00€".
        assertEquals("12.99€", lad(1, 1299).getPrice_pvp_euro());
        assertEquals("0.05€", lad(1, 5).getPrice_pvp_euro());
        assertEquals("100.00€", lad(1, 10000).getPrice_pvp_euro());
    }
}
