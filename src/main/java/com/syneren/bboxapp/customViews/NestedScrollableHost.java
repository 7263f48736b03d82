/*
 * A wrapper that lets its child scroll inside a ViewPager2 by deciding, for each gesture, whether
 * the nearest ViewPager2 ancestor may intercept touches. On each intercepted event it finds that
 * pager, and it does nothing if the child cannot scroll either way along the pager's axis. On
 * ACTION_DOWN it claims the gesture; on ACTION_MOVE it hands the gesture back to the pager or
 * keeps it, based on the drag direction and whether the child can move that way. initialX and
 * initialY carry the down position between events.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {

    /**
     * Scaled touch slop in pixels, set by init from ViewConfiguration.
     */
    private int touchSlop = 0;
    private float initialX = 0, initialY = 0;

    public NestedScrollableHost(Context context) {
        super(context);
        init();
    }

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollableHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NestedScrollableHost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private ViewPager2 parentViewPager() {
        View v;
        // Walks up the parent chain until it meets a ViewPager2 or runs out of parents; in the
        // latter case v ends as null.
        for(v = (View) getParent(); v != null && !(v instanceof ViewPager2); v = (View) (v.getParent()));
        return (ViewPager2) v;
    }

    /**
     * Only the first child is considered; with no children, canChildScroll returns false and the
     * host leaves the pager alone.
     */
    private View child() {
        return getChildCount()>0?getChildAt(0):null;
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean canChildScroll(int orientation, Float delta) {
        // The sign is flipped because a positive finger delta moves content toward the negative
        // scroll direction; for example, a drag right with dx 30 checks canScrollHorizontally(-1).
        int direction = (int) Math.signum(-delta);
        View child = child();
        if(child == null) return false;
        if(orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            return child.canScrollHorizontally(direction);
        } else if(orientation == ViewPager2.ORIENTATION_VERTICAL) {
            return child.canScrollVertically(direction);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleInterceptTouchEvent(ev);
        // The host never intercepts events itself; it only changes the parent's disallow flag.
        return super.onInterceptTouchEvent(ev);
    }

    private void handleInterceptTouchEvent(MotionEvent ev) {
        ViewPager2 viewPager = parentViewPager();
        if (viewPager == null) return;

        int orientation = viewPager.getOrientation();

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) return;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Save initial position
            initialX = ev.getX();
            initialY = ev.getY();

            // By default, disallow parent to intercept touch events.
            // We will let it intercept them if needed.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - initialX;
            float dy = ev.getY() - initialY;
            boolean isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;

            // Calculate absolute differences to determine scroll direction
            float scaledDx = Math.abs(dx) * (isVpHorizontal ? 0.5f : 1f);
            float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : 0.5f);

            // Nothing changes until the scaled move passes touch slop, so small jitters keep the
            // claim made on ACTION_DOWN.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Parent should intercept, allow it
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Let child handle the touch if it can scroll
                    if (canChildScroll(orientation, isVpHorizontal ? dx : dy)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }
    }
}
