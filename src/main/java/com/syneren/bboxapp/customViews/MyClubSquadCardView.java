/*
 * A header card for the club squad list, with the club colour, the logo, a "<short name> <squad>"
 * title and an open/close icon. setup sets the icon before its null check, so the open state shows
 * even when there is no club. show switches the whole card between VISIBLE and GONE.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.Club;
import com.bumptech.glide.Glide;

public class MyClubSquadCardView extends RelativeLayout {

    private LinearLayout background;
    private ImageView logo, close;
    private TextView yearTxt,clubTxt;
    private Context context;

    public MyClubSquadCardView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyClubSquadCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyClubSquadCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.club_squad_card, this);

        background = findViewById(R.id.background);
        logo = findViewById(R.id.logo);
        close = findViewById(R.id.close);
        clubTxt = findViewById(R.id.club);
        yearTxt = findViewById(R.id.year);
    }

    public void setup(Club t, boolean isOpened) {
        // isOpened true shows the close icon; false shows the open icon.
        close.setImageResource(isOpened?R.drawable.icon_close:R.drawable.icon_open);
        if(t == null) {
            return;
        }
        // Follows the same colour rule as the other club cards: an empty string is skipped,
        // anything else is parsed as a colour.
        if(!t.getColor().equals("")) background.setBackgroundColor(Color.parseColor(t.getColor()));
        if(t.isColorBlack()) {
            yearTxt.setTextColor(Color.WHITE);
        }
        // The title joins the club's short name and the squad string resource with one space.
        String text = t.getShort_name() + " " + getContext().getString(R.string.squad);
        clubTxt.setText(text);
        Glide.with(context).load(t.getLogo()).into(logo);
    }

    public void show(boolean show) {
        // Asks for a redraw before the visibility change; GONE also gives up the card's layout
        // space.
        invalidate();
        setVisibility(show?View.VISIBLE : View.GONE);
    }
}
