/*
 * Card that shows a title, subtitle and body text from an inflated layout and, once setData has
 * run, hands its payload string to the main activity when tapped. Image setters load drawables
 * through Glide into one of two image slots, and setComingSoon switches the card to a placeholder
 * look.
 */
package com.syneren.bboxapp.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.activities.MainActivity;
import com.bumptech.glide.Glide;

public class ExperienceRecordView extends RelativeLayout {

    /**
     * Context given to the constructor, used by setImg as the Glide scope.
     */
    private Context context;
    private TextView title;
    private TextView sub_title;

    private ImageView img;
    private ImageView img2;
    private TextView text;
    private RelativeLayout bottom_background;

    public ExperienceRecordView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ExperienceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ExperienceRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.experience_record, this);

        title = findViewById(R.id.title);
        sub_title = findViewById(R.id.sub_title);
        img = findViewById(R.id.img);
        text = findViewById(R.id.text);
        img2 = findViewById(R.id.img2);

        bottom_background = findViewById(R.id.bottom_background);
    }

    public void setData(String titleTxt, String subTitleTxt, String textTxt, String ar_data) {
        title.setText(titleTxt);
        sub_title.setText(subTitleTxt);
        text.setText(textTxt);

        // The listener captures the payload, so a later setData replaces both the texts and the
        // listener; any exception from the call, including one from a missing activity instance,
        // is printed and swallowed.
        setOnClickListener((view) -> {
            try {
                MainActivity.Instance.loadUnityWithArguments(view, ar_data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces the title with the coming-soon string, hides the button and main image, shows the
     * outline and makes the bottom strip transparent; the other texts and the click listener from
     * setData stay as they were.
     */
    public void setComingSoon() {
        findViewById(R.id.outline).setVisibility(VISIBLE);
        findViewById(R.id.button).setVisibility(GONE);
        title.setText(getContext().getString(R.string.comingSoon));
        img.setVisibility(GONE);
        bottom_background.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public void setImg(int resourceID) {
        Glide.with(context).load(resourceID).into(img);
    }

    /**
     * INVISIBLE keeps img's space in the layout while img2 shows the picture; Glide is scoped to
     * the given activity instead of the stored context.
     */
    public void setRotatedImg(int resourceID, Activity activity) {
        img.setVisibility(INVISIBLE);
        img2.setVisibility(VISIBLE);
        Glide.with(activity).load(resourceID).into(img2);
    }

}
