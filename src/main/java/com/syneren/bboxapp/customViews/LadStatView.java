/*
 * A tile that shows one stat as a title, a value and an icon. Callers fill it through setup, which
 * loads the icon resource with Glide using the context passed to the constructor. Like the lad
 * tile, it is measured against its width in both directions and reports that width spec to
 * AppManager.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.bumptech.glide.Glide;

public class LadStatView extends RelativeLayout {

    private TextView title, value;
    private ImageView icon;
    private Context context;

    public LadStatView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LadStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LadStatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.lad_stat_record, this);

        title = findViewById(R.id.title);
        value = findViewById(R.id.value);
        icon = findViewById(R.id.icon);
    }

    public void setup(String titletxt, String valuetxt, int imgRes) {
        title.setText(titletxt);
        value.setText(valuetxt);
        Glide.with(context).load(imgRes).into(icon);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width spec the tile comes out as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // This is the same AppManager setter that LadRecordView uses, so whichever tile is
        // measured last sets the stored value.
        AppManager.getInstance().setLadSideMeasure(widthMeasureSpec);
    }
}
