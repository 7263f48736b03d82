/*
 * Shows one product lad, with its name, number, club and price, and lets the user add it to the
 * cart. The lad comes from the LAD argument on each resume. The close button then returns to
 * MainProductsFragment at the page stored on the lad.
 */
package com.syneren.bboxapp.fragments.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Lad;

public class ProductProfileFragment extends Fragment {
    private TextView name;
    private TextView number;
    private TextView price;
    private TextView club;
    private Button buyNow;
    private ImageView close, background;
    private int page = 0;
    private Lad lad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_product_profile, container, false);
        name = view.findViewById(R.id.name);
        number = view.findViewById(R.id.number);
        price = view.findViewById(R.id.price);
        club = view.findViewById(R.id.club);
        buyNow = view.findViewById(R.id.buyNow);
        close = view.findViewById(R.id.close);
        // Default target with no page. It is replaced in onResume once a lad is known.
        close.setOnClickListener(view1 -> AppManager.getInstance().changeScreen(new MainProductsFragment()));
        background = view.findViewById(R.id.background);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no bundle, lad keeps the value from a previous resume, and it stays null on the
            // first one.
            lad = (Lad) bundle.getSerializable("LAD");
            page = bundle.getInt("PAGE", 0);
        }

        if (lad != null) {
            // lad.getPage() is the page ProductsContainerFragment set when it listed this lad, so
            // closing lands on that grid page.
            close.setOnClickListener(view1 -> AppManager.getInstance().changeScreen(new MainProductsFragment(), lad.getPage()));

            name.setText(Effects.getOneStringPerLine(lad.getPlayer_name()));
            number.setText(String.valueOf(lad.getNumber()));
            club.setText(lad.getPlayer().getClub());
            price.setText(lad.getPrice_pvp_euro());

            buyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap calls addToCart with this lad and shows a short toast.
                    AppManager.getInstance().addToCart(lad);
                    Toast.makeText(getContext(), "Added to cart!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
