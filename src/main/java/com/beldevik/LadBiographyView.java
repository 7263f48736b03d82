/*
 * Custom view that shows a player's biography text; each constructor runs init, so the text view
 * exists before setData is called.
 */
package com.beldevik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class LadBiographyView extends RelativeLayout {

    private Context context;
    private TextView biography;
    private Player player;

    public LadBiographyView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LadBiographyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LadBiographyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's views directly under this RelativeLayout.
        View view = inflate(getContext(), R.layout.fragment_lad_bio_profile, this);
        biography = view.findViewById(R.id.biography);
    }

    public void setData(Player player) {
        // A null player leaves whatever text was set before.
        if (player != null) {
            biography.setText(player.getBiography());
        }
    }
}
