/*
 * Inflates the biography layout and fills its text view from a Player; a null player leaves the
 * current text in place.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.Player;

public class LadBiographyView extends RelativeLayout {

    private Context context;

    private TextView biography;
    private Player player;

    public LadBiographyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LadBiographyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LadBiographyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // inflate with this as root attaches the layout and returns this view, so the lookup
        // searches the whole inflated tree.
        View view = inflate(getContext(), R.layout.fragment_lad_bio_profile, this);
        biography = view.findViewById(R.id.biography);
    }

    public void setData(Player player) {
        if (player != null) biography.setText(player.getBiography());
    }

}
