/*
 * A club stadium card showing the stadium name, capacity and founding year over a tinted stadium
 * image, with a tap that opens the stadium screen. When a club colour and a card image URL are
 * both present, the card and an overlay are painted in the club colour and the image loads through
 * Picasso. On success the image is recoloured and the overlay is faded. A missing club or stadium
 * hides the card but keeps its space.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.stadiums.StadiumFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Stadium;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class MyClubStadiumCardView extends RelativeLayout {

    private TextView stadiumValue,foundedValue,capacityValue,founded,capacity;
    private ImageView background_image;
    private RelativeLayout background,overlay;

    public MyClubStadiumCardView(Context context) {
        super(context);
        init();
    }

    public MyClubStadiumCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyClubStadiumCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.club_stadium_card_view, this);

        stadiumValue = findViewById(R.id.stadiumValue);
        foundedValue = findViewById(R.id.foundedValue);
        capacityValue = findViewById(R.id.capacityValue);
        founded = findViewById(R.id.founded);
        capacity = findViewById(R.id.capacity);
        overlay = findViewById(R.id.overlay);
        background_image = findViewById(R.id.background_image);
        background = findViewById(R.id.background);
    }

    public void setup(Club t) {
        // INVISIBLE rather than GONE, so the card keeps its slot in the layout.
        if(t == null || t.getStadium() == null) {
            setVisibility(INVISIBLE);
            return;
        }
        // The image path needs all four: a non-null colour, a non-empty colour, a stadium image
        // object and its card URL. Otherwise only the texts and the click are set.
        if(t.getColor() != null && !t.getColor().equals("") && t.getStadium_image() != null && t.getStadium_image().getCard() != null) {
            overlay.setBackgroundColor(t.getColorInt());
            background.setBackgroundColor(t.getColorInt());
            Picasso.get().load(t.getStadium_image().getCard()).into(background_image, new Callback() {
                @Override
                public void onSuccess() {
                    // Black clubs pass TRANSPARENT to changeBitmapColor; other clubs pass their
                    // own colour int.
                    if(t.isColorBlack()) Effects.changeBitmapColor(background_image, Color.TRANSPARENT);
                    else Effects.changeBitmapColor(background_image, t.getColorInt());
                    // fadeView runs on the overlay with false and 250 only after the image has
                    // loaded, so the solid colour covers the card until then.
                    Effects.fadeView(false,250,overlay);
                }

                @Override
                public void onError(Exception e) {
                    // A failed load only prints the stack trace, and the coloured overlay stays in
                    // place.
                    e.printStackTrace();
                }
            });
        }
        if(t.isColorBlack()) {
            founded.setTextColor(Color.WHITE);
            capacity.setTextColor(Color.WHITE);
        }
        Stadium stadium = t.getStadium();
        if(stadium != null) {
            stadiumValue.setText(stadium.getName());
            capacityValue.setText(stadium.getCapacity());
            // The listener captures this Stadium object and passes it to the stadium screen.
            setOnClickListener(v -> AppManager.getInstance().changeScreen(new StadiumFragment(),stadium));
        }
        foundedValue.setText(Objects.requireNonNull(t.getStadium()).getFounding_year());

    }
}
