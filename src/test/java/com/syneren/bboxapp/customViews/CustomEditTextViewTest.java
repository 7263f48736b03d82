/*
 * Checks CustomEditTextView's input rules by setting text on its inner EditText and reading back
 * what the view's input handling keeps.
 */
package com.syneren.bboxapp.customViews;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.syneren.bboxapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTextViewTest {

    /**
     * Returns the EditText's content after setText, that is, after the view has reworked the text.
     */
    private static String typed(CustomEditTextView view, String text) {
        EditText editText = view.findViewById(R.id.editText);
        editText.setText(text);
        return editText.getText().toString();
    }

    @Test
    public void cardNumbersKeepSixteenDigitsInGroupsOfFour() {
        CustomEditTextView card = new CustomEditTextView(RuntimeEnvironment.getApplication());
        card.setCreditCardInput();
        // Card input keeps only digits, groups them by four with spaces, and stops at sixteen:
        // "12345678123456789" has 17 digits, so the last one is dropped.
        assertEquals("1234 5", typed(card, "12345"));
        assertEquals("1234 5678 9", typed(card, "1234-5678-9"));
        assertEquals("1234 5678 1234 5678", typed(card, "12345678123456789"));
        assertEquals("1234 5678 1234 5678", card.getText());
    }

    @Test
    public void numericLimitsAreClampedToTheDefaultAndZeroKeepsTheLimit() {
        CustomEditTextView field = new CustomEditTextView(RuntimeEnvironment.getApplication());
        String fifty = "12345678901234567890123456789012345678901234567890";
        // A limit of 50 is clamped to 40, so fifty digits come back as forty.
        field.setNumericInput(50);
        assertEquals(40, typed(field, fifty).length());
        field.setNumericInput(2);
        // The call with no argument keeps the limit of 2 set just before it, so "123" comes back
        // as "12".
        field.setNumericInput();
        assertEquals("12", typed(field, "123"));
    }
}
