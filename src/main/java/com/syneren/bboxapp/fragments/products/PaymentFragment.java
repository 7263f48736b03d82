/*
 * Builds a card payment form. It binds the card fields, terms text, checkbox and order button, and
 * sets each field's input mode.
 */
package com.syneren.bboxapp.fragments.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.CustomCheckBox;
import com.syneren.bboxapp.customViews.CustomEditTextView;

public class PaymentFragment extends Fragment {
    private Button place_order;
    private CustomEditTextView card_type;
    private CustomEditTextView card_name;
    private CustomEditTextView card_number;
    private CustomEditTextView card_month;
    private CustomEditTextView card_year;
    private CustomEditTextView card_cvc;
    private CustomCheckBox checkbox;
    private TextView terms_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_payment, container, false);
        card_type = view.findViewById(R.id.card_type);
        card_name = view.findViewById(R.id.card_name);
        card_number = view.findViewById(R.id.card_number);
        card_month = view.findViewById(R.id.card_month);
        card_year = view.findViewById(R.id.card_year);
        card_cvc = view.findViewById(R.id.card_cvc);
        checkbox = view.findViewById(R.id.checkbox);
        terms_txt = view.findViewById(R.id.terms_txt);
        place_order = view.findViewById(R.id.place_order);

        // Card type uses the selector mode, the number and CVC fields use their card-specific
        // inputs, and the month and year fields get numeric input with 2 and 4 passed as the
        // argument.
        card_type.setCreditCardSelector();
        card_number.setCreditCardInput();
        card_month.setNumericInput(2);
        card_year.setNumericInput(4);
        card_cvc.setCreditCardCVCInput();

        return view;
    }

    @Override
    public void onResume() {
        // Resume adds nothing to the base behaviour. The form is fully set up in onCreateView.
        super.onResume();
    }
}
