/*
 * Collects name, contact, address and VAT details in a form of custom text fields and a checkbox.
 * The email field gets an email input type, and the phone and postal code fields get numeric
 * input.
 */
package com.syneren.bboxapp.fragments.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.CustomCheckBox;
import com.syneren.bboxapp.customViews.CustomEditTextView;

public class AddressesFragment extends Fragment {
    private Button next;
    private CustomEditTextView name;
    private CustomEditTextView email;
    private CustomEditTextView phone;
    private CustomEditTextView address;
    private CustomEditTextView city;
    private CustomEditTextView postalCode;
    private CustomEditTextView country;
    private CustomEditTextView vat;
    private CustomCheckBox checkbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_addresses, container, false);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        address = view.findViewById(R.id.address);
        city = view.findViewById(R.id.city);
        checkbox = view.findViewById(R.id.checkbox);
        postalCode = view.findViewById(R.id.postalCode);
        country = view.findViewById(R.id.country);
        vat = view.findViewById(R.id.vat);
        next = view.findViewById(R.id.next);
        email.setInputTypeEmail();
        phone.setNumericInput();
        postalCode.setNumericInput();

        // Fields are checked in screen order and the click stops at the first empty one. The
        // checkbox is read only when all eight fields are filled.
        next.setOnClickListener(view1 -> {
            if (name.isEmpty()) return;
            if (email.isEmpty()) return;
            if (phone.isEmpty()) return;
            if (address.isEmpty()) return;
            if (city.isEmpty()) return;
            if (postalCode.isEmpty()) return;
            if (country.isEmpty()) return;
            if (vat.isEmpty()) return;
            checkbox.isChecked();
        });

        return view;
    }

    @Override
    public void onResume() {
        // Resume does nothing beyond the base class.
        super.onResume();

    }
}
