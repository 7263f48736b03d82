/*
 * Shows one Lad as a square product card with its name, number, club, price and a background
 * picture. init inflates store_lad_record and caches its child views. setLad fills those views and
 * makes a tap open ProductsPagerFragment at the Lad's position in AppManager's list.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.products.ProductsPagerFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Lad;
import com.squareup.picasso.Picasso;

public class ProductRecordView extends RelativeLayout{

    private TextView number;
    private TextView name;
    private TextView price;
    private TextView club;

    private ImageView img;
    private ImageView background;


    public ProductRecordView(Context context) {
        super(context);

        init();
    }

    public ProductRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ProductRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){
        inflate(getContext(), R.layout.store_lad_record, this);

        number = findViewById(R.id.number);
        name = findViewById(R.id.name);
        price = findViewById(R.id.price);

        img = findViewById(R.id.img);

        club = findViewById(R.id.club);

        background = findViewById(R.id.background);

        img = findViewById(R.id.img);
    }

    // Square view: height follows width
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec in place of the height spec makes the parent measure both sides
        // under the same constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setLad(final Lad lad){
        // A null Lad returns before anything changes, so the card keeps its previous visibility
        // and contents.
        if(lad == null) return;

        this.setVisibility(VISIBLE);

        // indexOf finds the Lad in AppManager.getInstance().getLads() by equals, and it looks it
        // up when the card is tapped, not when it is bound.
        this.setOnClickListener(v -> AppManager.getInstance().changeScreen(new ProductsPagerFragment(), AppManager.getInstance().getLads().indexOf(lad)));
        this.name.setText(Effects.getOneStringPerLine(lad.getPlayer_name()));
        this.number.setText(String.valueOf(lad.getNumber()));
        this.club.setText(lad.getPlayer().getClub());

        // price_pvp is divided by 100.0, so 1999 becomes "19.99€". String.format uses the default
        // locale, which may print a comma as the decimal separator.
        String price = String.format("%.2f", lad.getPrice_pvp()/100.0) + "\u20ac";
        this.price.setText(price);

        // If images are missing or the background URL is empty, the method returns early and the
        // background ImageView keeps whatever it showed before.
        if (lad.getImages() == null) return;
        if (lad.getImages().getBackground() == null || lad.getImages().getBackground().equals("")) return;
        Picasso.get()
                .load(lad.getImages().getBackground())
                .placeholder(R.drawable.grey_background_placeholder)
                .into(background);

    }

}
