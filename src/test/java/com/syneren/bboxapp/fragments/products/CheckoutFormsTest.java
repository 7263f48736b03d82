/*
 * Shows the payment and address forms inside MainActivity the way AppManager.changeScreen does. It
 * then checks each field's input type and length cap, the terms checkbox, and how a failed address
 * check marks its fields. Every form field is a compound view, and the helpers reach its inner
 * EditText and background view by id.
 */
package com.syneren.bboxapp.fragments.products;

import static com.syneren.bboxapp.TestBackend.shown;
import static com.syneren.bboxapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.TestBackend;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.customViews.CustomCheckBox;
import com.syneren.bboxapp.managers.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFormsTest {

    /**
     * Each field id names a compound view; the text box inside it has the id editText.
     */
    private static EditText field(View form, int id) {
        return form.findViewById(id).findViewById(R.id.editText);
    }

    /**
     * Returns the drawable resource the field's background was created from, read through
     * Robolectric's shadow, so a test can tell the normal background from the alert one.
     */
    private static int background(View form, int id) {
        return shadowOf(form.findViewById(id).findViewById(R.id.background).getBackground()).getCreatedFromResId();
    }

    /** Shows the form in MainActivity as the app's changeScreen does (nothing in the app opens it yet). */
    private static ActivityController<MainActivity> open(Fragment form) {
        ActivityController<MainActivity> controller = TestBackend.openMain();
        AppManager.getInstance().changeScreen(form);
        // The helper returns only once the fragment shown is this exact instance, so the caller
        // can use its view at once.
        waitFor(() -> shown(controller.get()) == form);
        return controller;
    }

    @Test
    public void paymentFormGivesEachFieldItsInputMode() {
        ActivityController<MainActivity> controller = open(new PaymentFragment());
        View form = shown(controller.get()).requireView();

        // The card type field cannot be typed into; its overlay and card image are visible over
        // it.
        assertFalse(field(form, R.id.card_type).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.card_type).findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.card_type).findViewById(R.id.card_img).getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT, field(form, R.id.card_name).getInputType());
        assertEquals(InputType.TYPE_CLASS_PHONE, field(form, R.id.card_number).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(form, R.id.card_month).getInputType());
        // Month is capped at two characters ("123" → "12"), year at four ("20301" → "2030") and
        // CVC at three ("1234" → "123").
        field(form, R.id.card_month).setText("123");
        assertEquals("12", field(form, R.id.card_month).getText().toString());
        field(form, R.id.card_year).setText("20301");
        assertEquals("2030", field(form, R.id.card_year).getText().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, field(form, R.id.card_cvc).getInputType());
        field(form, R.id.card_cvc).setText("1234");
        assertEquals("123", field(form, R.id.card_cvc).getText().toString());
        CustomCheckBox terms = form.findViewById(R.id.checkbox);
        terms.performClick();
        assertTrue(terms.isChecked());
        // The activity is paused, stopped and destroyed so it does not carry into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void addressChecksStopAtTheFirstEmptyField() {
        ActivityController<MainActivity> controller = open(new AddressesFragment());
        View form = shown(controller.get()).requireView();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field(form, R.id.email).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(form, R.id.phone).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(form, R.id.postalCode).getInputType());

        // Every field gets "1" except email and vat, so email is the first empty field in the
        // form's order.
        for (int id : new int[]{R.id.name, R.id.phone, R.id.address, R.id.city, R.id.postalCode, R.id.country}) {
            field(form, id).setText("1");
        }
        form.findViewById(R.id.next).performClick();
        // Only email is marked: name is filled, and vat stays normal even though it is empty,
        // because the check stops at the first empty field.
        assertEquals(R.drawable.custom_edittext_background, background(form, R.id.name));
        assertEquals(R.drawable.custom_edittext_background_alert, background(form, R.id.email));
        assertEquals(R.drawable.custom_edittext_background, background(form, R.id.vat));
        // After a waitFor whose condition holds at once, the address form must still be the one
        // shown, so a failed check does not move on to another screen.
        waitFor(() -> true);
        assertTrue(shown(controller.get()) instanceof AddressesFragment);
        controller.pause().stop().destroy();
    }
}
