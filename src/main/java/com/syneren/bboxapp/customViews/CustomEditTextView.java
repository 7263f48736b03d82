/*
 * Builds a hinted text field from an inflated layout, whose border, hint, arrow icon and centring
 * come from XML attributes read before the layout is wired. A watcher copies each edit into a
 * cached string that getText returns, so callers read the cache rather than the widget. Public
 * setters switch the field into password, email, numeric, card-number, card-code or picker modes
 * by replacing its input type or length filter. Picker modes disable typing and show an overlay on
 * top of the field. isEmpty and verifyItemFromList double as validators that paint an alert
 * border, and a separate toggle button keeps its own on/off flag.
 */
package com.syneren.bboxapp.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syneren.bboxapp.R;

public class CustomEditTextView extends RelativeLayout {

    private String title = "";

    /**
     * Length cap installed by init and the ceiling for setNumericInput; the card limits of 19 and
     * 3 replace it when those modes are set.
     */
    private static final int DEFAULT_MAX_CHARS = 40;
    private static final int CREDIT_CARD_NUMBER_MAX_CHARS = 19;
    private static final int CREDIT_CARD_CVC_MAX_CHARS = 3;

    private Activity activity;

    private EditText editText;
    private ImageView activeBtn;
    private ImageView img;
    private ImageView card_img;
    private RelativeLayout background;

    /**
     * Cached copy of the field's content, refreshed by the watcher in init; it holds the raw text,
     * including the spaces the card formatter inserts.
     */
    private String text = "";

    private boolean selector_default = false;
    private boolean selector_credit_card = false;
    private boolean center_text = false;
    private boolean white_stroke = false;

    private View overlay;
    private boolean itemFromList = false;

    public CustomEditTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Attributes are read into the fields before init runs, because init uses them to pick the
     * border, hint, arrow and gravity; recycle sits in finally so the TypedArray is returned even
     * if a read throws. The one-argument constructor skips this and keeps the defaults.
     */
    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomEditTextView, 0, 0);

        try {
            title = a.getString(R.styleable.CustomEditTextView_title_text);

            selector_default = a.getBoolean(R.styleable.CustomEditTextView_selector_default, false);
            selector_credit_card = a.getBoolean(R.styleable.CustomEditTextView_selector_credit_card, false);
            center_text = a.getBoolean(R.styleable.CustomEditTextView_center_text, false);
            white_stroke = a.getBoolean(R.styleable.CustomEditTextView_white_stroke, false);
        } finally {
            a.recycle();
        }
        init();
    }

    /**
     * Same attribute reading as the two-argument constructor; defStyle goes only to the
     * superclass, since the theme lookup passes 0 for both style arguments.
     */
    public CustomEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomEditTextView, 0, 0);

        try {
            title = a.getString(R.styleable.CustomEditTextView_title_text);

            selector_default = a.getBoolean(R.styleable.CustomEditTextView_selector_default, false);
            selector_credit_card = a.getBoolean(R.styleable.CustomEditTextView_selector_credit_card, false);
            center_text = a.getBoolean(R.styleable.CustomEditTextView_center_text, false);
            white_stroke = a.getBoolean(R.styleable.CustomEditTextView_white_stroke, false);
        } finally {
            a.recycle();
        }
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.custom_edittext_view, this);

        editText = findViewById(R.id.editText);
        activeBtn = findViewById(R.id.activeBtn);
        img = findViewById(R.id.img);
        card_img = findViewById(R.id.card_img);

        background = findViewById(R.id.background);
        background.setBackgroundResource(white_stroke ? R.drawable.custom_edittext_background_white : R.drawable.custom_edittext_background);

        overlay = findViewById(R.id.overlay);

        // setFilters replaces the whole filter array, so each later mode setter that installs its
        // own LengthFilter discards this 40-character cap rather than adding to it.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(DEFAULT_MAX_CHARS);
        editText.setFilters(FilterArray);

        editText.setHint(title);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Also fires for programmatic setText, which keeps the cache in step after reset,
            // setText and the card formatter's rewrite.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s.toString();
            }
        });

        // A credit-card selector shows the card icon, and either selector kind shows the down
        // arrow in img; otherwise img keeps its layout state until a mode such as password uses
        // it.
        card_img.setVisibility(selector_credit_card ? VISIBLE : GONE);
        if (selector_default || selector_credit_card) {
            img.setImageResource(R.drawable.down_arrow);
            img.setVisibility(VISIBLE);
        }

        if (center_text) editText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public String getText() {
        return text;
    }

    /**
     * Masks the input and turns img into a visibility toggle; this method and disablePassword swap
     * click listeners, so successive taps alternate between them.
     */
    public void setInputTypePassword() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        img.setImageResource(R.drawable.baseline_visibility_off_black_48);
        img.setOnClickListener(view -> disablePassword());
        img.setVisibility(VISIBLE);
    }

    private void disablePassword() {
        // Clearing the transformation method reveals the characters while the input type stays
        // password; the next tap re-runs setInputTypePassword, whose setInputType call brings
        // masking back.
        editText.setTransformationMethod(null);

        img.setImageResource(R.drawable.baseline_visibility_black_48);
        img.setOnClickListener(view -> setInputTypePassword());
    }

    public void setInputTypeEmail() {
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Turns the field into a picker: typing is disabled and the overlay drawn over the field
     * forwards clicks to the club list's my-club mode.
     */
    public void setClubSelector(ClubListView clubListView) {
        img.setVisibility(VISIBLE);
        editText.setEnabled(false);

        overlay.setVisibility(VISIBLE);
        overlay.setOnClickListener((View view) -> clubListView.openOnMyClubMode());
    }

    /**
     * Gives the same picker look as the credit-card attribute, but sets no click listener on the
     * overlay.
     */
    public void setCreditCardSelector() {
        card_img.setVisibility(VISIBLE);
        img.setVisibility(VISIBLE);
        img.setImageResource(R.drawable.down_arrow);
        editText.setEnabled(false);

        overlay.setVisibility(VISIBLE);
    }

    /**
     * Limits input to 3 characters and uses the phone keypad class.
     */
    public void setCreditCardCVCInput() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(CREDIT_CARD_CVC_MAX_CHARS);
        editText.setFilters(FilterArray);

        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setNumericInput() {
        setNumericInput(0);
    }

    /**
     * Zero keeps whatever length filter is in place; any other value replaces it, capped at 40, so
     * setNumericInput(60) installs a 40-character limit and setNumericInput(6) a 6-character one.
     */
    public void setNumericInput(int max_chars) {
        if (max_chars != 0) {
            if (max_chars > DEFAULT_MAX_CHARS) max_chars = DEFAULT_MAX_CHARS;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(max_chars);
            editText.setFilters(FilterArray);
        }

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Installs a second watcher beside the caching one from init; it rewrites the text into groups
     * of four digits split by spaces, at most 16 digits and 19 characters.
     */
    public void setCreditCardInput() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(CREDIT_CARD_NUMBER_MAX_CHARS);
        editText.setFilters(FilterArray);

        editText.setInputType(InputType.TYPE_CLASS_PHONE);

        editText.addTextChangedListener(new TextWatcher() {
            private static final char DIVIDER = ' ';
            private static final int TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
            private static final int TOTAL_DIGITS = 16; // 16 digit card number
            private static final int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
            private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0


            // Replacing the content inside afterTextChanged fires the watchers again; the
            // rewritten string passes isInputCorrect, so the second pass stops. Typing a fifth
            // digit after 1234 gives 12345, which fails because index 4 must be a space, and is
            // rebuilt as 1234 5.
            public void afterTextChanged(Editable s) {
                if (!isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    s.replace(0, s.length(), buildCorrectString(getDigitArray(s, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER));
                }
            }

            private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
                boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
                for (int i = 0; i < s.length(); i++) { // check that every element is right
                    // Indexes 4, 9 and 14 must hold the divider and all others a digit; a trailing
                    // space, as in 1234 followed by a space, passes, so deleting the 5 from 1234 5
                    // is left alone.
                    if (i > 0 && (i + 1) % dividerModulo == 0) {
                        isCorrect &= divider == s.charAt(i);
                    } else {
                        isCorrect &= Character.isDigit(s.charAt(i));
                    }
                }
                return isCorrect;
            }

            private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
                final StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digits.length; i++) {
                    // Unfilled slots of the 16-char array hold the zero char and are skipped, so
                    // the output ends after the last digit.
                    if (digits[i] != 0) {
                        formatted.append(digits[i]);
                        // Appends a space after slots 3, 7 and 11; the upper bound keeps a space
                        // from following the 16th digit.
                        if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                            formatted.append(divider);
                        }
                    }
                }

                return formatted.toString();
            }

            private char[] getDigitArray(final Editable s, final int size) {
                char[] digits = new char[size];
                int index = 0;
                // Collects digits in order, dropping spaces and other characters, and stops at 16
                // so surplus digits are discarded.
                for (int i = 0; i < s.length() && index < size; i++) {
                    char current = s.charAt(i);
                    if (Character.isDigit(current)) {
                        digits[index] = current;
                        index++;
                    }
                }
                return digits;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
    }

    /**
     * Clears both the cached text and the field; itemFromList and the toggle flag keep their
     * values.
     */
    public void reset() {
        text = "";
        editText.setText("");
    }

    /**
     * Trims before storing, so "  ab " is cached and shown as "ab"; the field is only rewritten
     * when it differs, which avoids firing the watchers for no change. The closing isEmpty call
     * repaints the border, turning it to the alert style when the trimmed text is empty.
     */
    public void setText(String text) {
        this.text = text.trim();
        if (!editText.getText().toString().equals(this.text)) {
            editText.setText(this.text);
        }

        isEmpty();
    }

    /**
     * Checks the field itself, not the cache, and paints the alert border when empty or the plain
     * border otherwise, so a check also replaces a white_stroke border.
     */
    public boolean isEmpty() {
        boolean isEmpty = editText.getText().toString().equals("");
        background.setBackgroundResource(isEmpty ? R.drawable.custom_edittext_background_alert : R.drawable.custom_edittext_background);
        return isEmpty;
    }


    public void disable() {
        editText.setEnabled(false);
    }

    /**
     * Marks the value as picked from a list; only this method sets itemFromList, and nothing in
     * this class clears it.
     */
    public void setItemFromList(String title) {
        itemFromList = true;
        setText(title);
    }

    /**
     * Paints the plain border when a list pick was made and the alert border otherwise, returning
     * that same flag.
     */
    public boolean verifyItemFromList() {
        background.setBackgroundResource(itemFromList ? R.drawable.custom_edittext_background : R.drawable.custom_edittext_background_alert);
        return itemFromList;
    }

    boolean active = false;

    /**
     * Shows activeBtn with the given starting state; each click flips active and redraws the icon.
     * Calling again adds no extra listener, since setOnClickListener replaces the previous one.
     */
    public void setNgrokInput(boolean active) {
        this.active = active;
        activeBtn.setVisibility(VISIBLE);
        refreshActiveState();

        activeBtn.setOnClickListener((view) -> {
            this.active = ! this.active;
            refreshActiveState();
        });
    }

    public void refreshActiveState() {
        activeBtn.setImageResource(this.active ? R.drawable.icon_on : R.drawable.icon_off);
    }

    public boolean isActive() {
        return active;
    }
}
