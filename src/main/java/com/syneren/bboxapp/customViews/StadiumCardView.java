/*
 * Shows a stadium as a card with the team and stadium names on two text lines, a background colour
 * and a full-screen picture. init inflates stadium_card_view and finds its views. setup fills them
 * from a Stadium and wires a tap to open StadiumsPagerFragment with that stadium and the ids
 * string.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.stadiums.StadiumsPagerFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Stadium;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StadiumCardView extends RelativeLayout {

    private TextView line1;
    private TextView line2;

    private ImageView img;
    private ImageView background;

    private Context context;


    public StadiumCardView(Context context) {
        super(context);

        this.context = context;
        init();
    }

    public StadiumCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    public StadiumCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.stadium_card_view, this);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        img = findViewById(R.id.img);

        background = findViewById(R.id.background);
    }

    public void setup(final Stadium stadium, final String ids){
        line1.setText(stadium.getTeam());
        line2.setText(stadium.getName());

        // The colour is applied only when it is present and non-empty; otherwise the background
        // keeps its previous colour. Color.parseColor throws IllegalArgumentException for a string
        // it cannot parse.
        if (stadium.getColor() != null)
            if(!stadium.getColor().equals(""))
                background.setBackgroundColor(Color.parseColor(stadium.getColor()));

        // The bitmap change runs in onSuccess because it needs the loaded image to be in img.
        // Picasso calls this callback on the main thread after setting the image.
        Picasso.get().load(stadium.getStadiumImages().getFullscreen())
                .into(img, new Callback() {
            @Override
            public void onSuccess() {
                if(stadium.isColorBlack())
                    Effects.changeBitmapColor(img, stadium.getColorInt());
                else
                    Effects.changeBitmapColor(img, stadium.getColorInt());
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Each setup call replaces the listener, so a tap uses the stadium and ids from the latest
        // call.
        this.setOnClickListener(v -> AppManager.getInstance().changeScreen(new StadiumsPagerFragment(), stadium, ids));
    }
}
