/*
 * Card tile for one Lad in a list, showing name, number, position, player picture and background.
 * It stays invisible until setLad gets a non-null card, then shows the display controls and loads
 * images with Picasso, falling back to placeholder drawables. Tapping the tile posts a
 * change-screen message for LadsPagerFragment with the page given to setLad.
 */
package com.beldevik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syneren.bboxapp.objects.Effects;

import com.squareup.picasso.Picasso;

public class LadRecordView extends RelativeLayout {

    private TextView number;
    private TextView name;
    private ImageView img;
    private ImageView logo;
    private RelativeLayout addBtn;
    private CardView card;
    private ImageView background;
    private TextView position;
    private ImageView open;
    private ImageView addClose;
    private ImageView removeLad;

    public LadRecordView(Context context) {
        super(context);
        init();
    }

    public LadRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LadRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.lad_record, this);
        number = view.findViewById(R.id.number);
        name = view.findViewById(R.id.name);
        img = view.findViewById(R.id.img);
        card = view.findViewById(R.id.card);
        position = view.findViewById(R.id.position);
        background = view.findViewById(R.id.background);
        addBtn = view.findViewById(R.id.addBtn);
        open = view.findViewById(R.id.open);
        addClose = view.findViewById(R.id.addClose);
        removeLad = view.findViewById(R.id.removeLad);
        logo = view.findViewById(R.id.logo);
        // INVISIBLE rather than GONE keeps the tile's space in the layout while it has no data.
        setVisibility(INVISIBLE);
    }

    public void setLad(final Lad lad, int page) {
        // A null card leaves the tile as it was, so a tile never given data stays invisible.
        if (lad == null) {
            return;
        }
        setVisibility(VISIBLE);
        // Each call replaces the click listener, so a tap uses the page from the latest setLad.
        setOnClickListener(view -> EventBusMessage.sendMessageToChangeScreen(new LadsPagerFragment(), page));

        name.setText(Effects.getOneStringPerLine(lad.getPlayer_name()));
        number.setText(String.valueOf(lad.getNumber()));
        // Without a player object the position text is left as set by an earlier call.
        if (lad.getPlayer() != null) {
            position.setText(
                    lad.getPlayer().getPosition()
            );
        }

        // Fixes the shown state: the add button and remove control are hidden, the card details
        // and open icon are visible, and addClose always shows the close icon.
        addBtn.setVisibility(View.GONE);
        position.setVisibility(View.VISIBLE);
        number.setVisibility(View.VISIBLE);
        background.setVisibility(View.VISIBLE);
        removeLad.setVisibility(View.GONE);
        open.setVisibility(View.VISIBLE);
        Picasso.get().load(R.drawable.icon_close).into(addClose);

        // Uses the player picture URL only when images exist and the URL is non-empty; otherwise
        // the placeholder drawable is loaded.
        if (lad.getImages() != null && lad.getImages().getPlayer() != null && !lad.getImages().getPlayer().equals("")) {
            Picasso.get().load(lad.getImages().getPlayer()).into(img);
        } else {
            Picasso.get().load(R.drawable.player_placeholder).into(img);
        }
        // A background URL shows the grey placeholder while loading; without one the grey
        // placeholder itself is the background.
        if (lad.getImages() != null && lad.getImages().getBackground() != null && !lad.getImages().getBackground().equals("")) {
            Picasso.get().load(lad.getImages().getBackground()).placeholder(R.drawable.grey_background_placeholder).into(background);
        } else {
            Picasso.get().load(R.drawable.grey_background_placeholder).into(background);
        }
    }
}
