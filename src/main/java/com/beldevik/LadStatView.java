/*
 * Square tile showing one statistic as a title, a value and an icon, filled through setup after
 * the constructor has inflated its layout.
 */
package com.beldevik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

class LadStatView extends RelativeLayout {
    private Context context;
    private TextView title;
    private TextView value;
    private ImageView icon;


    public LadStatView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LadStatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LadStatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.lad_stat_record, this);
        title = view.findViewById(R.id.title);
        value = view.findViewById(R.id.value);
        icon = view.findViewById(R.id.icon);
    }

    /**
     * image is a drawable resource id loaded through Glide with the context saved at construction.
     */
    public void setup(String title, String value, int image) {
        this.title.setText(title);
        this.value.setText(value);
        Glide.with(context)
                .load(image)
                .into(this.icon);
    }

    // Uses the width spec for both dimensions, keeping the view square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is discarded, so a parent's height limit does not apply; a
        // 120-pixel-wide tile is measured 120 pixels tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
