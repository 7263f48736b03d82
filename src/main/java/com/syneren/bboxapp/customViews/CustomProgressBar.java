/*
 * Draws a bar whose width is a percentage of a maximum pixel width and animates it growing from
 * one pixel to that width. The maximum comes from an int or from another view's current width, and
 * it must be positive before setProgress has any effect.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.syneren.bboxapp.R;

public class CustomProgressBar extends RelativeLayout {

    private int max = 0;
    private int progress = 0;

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.custom_progress_bar, this);
    }


    /**
     * Takes the view's width as it is now; before that view is laid out the width is 0, which
     * leaves setProgress doing nothing.
     */
    public void setMax(View view) {
        max = view.getWidth();
    }

    public void setProgress(int p) {
        if (max > 0) {
            // Integer arithmetic: max 400 and p 25 give 100 pixels; p above 100 gives a width past
            // max.
            progress = (max * p) / 100;
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = progress;
            this.setLayoutParams(params);
            expand();
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Starts the bar at width 1 and grows it linearly to progress, snapping to the exact value on
     * the final frame so rounding leaves no gap.
     */
    private void expand() {
        measure(LayoutParams.MATCH_PARENT, progress);
        final int targetWidth = progress;
        getLayoutParams().width = 1;
        setVisibility(VISIBLE);

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                getLayoutParams().width = interpolatedTime == 1 ? progress : (int) (targetWidth * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration in milliseconds equals the target width in density-independent pixels, so 100
        // px at density 2 animates for 50 ms.
        a.setDuration((int) (targetWidth / getContext().getResources().getDisplayMetrics().density));
        startAnimation(a);
    }
}
