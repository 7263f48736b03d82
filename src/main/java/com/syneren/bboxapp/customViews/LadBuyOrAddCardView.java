/*
 * Bottom panel with two buttons whose labels and actions come from one of two modes: add-or-buy,
 * or a confirm/back prompt for adding or removing a lad. Closing posts a show-panel event carrying
 * false on the EventBus rather than hiding the view itself, so a subscriber must act on it.
 * onMeasure forces the height from a stored side measure when one is set.
 */
package com.syneren.bboxapp.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.products.MainProductsFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;

import org.greenrobot.eventbus.EventBus;

public class LadBuyOrAddCardView extends RelativeLayout {

    private RelativeLayout leftBtn;
    private RelativeLayout rightBtn;
    private TextView line1;
    private TextView line2;
    private TextView subline1;
    private TextView subline2;

    public LadBuyOrAddCardView(Context context) {
        super(context);
        init();
    }

    public LadBuyOrAddCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LadBuyOrAddCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.add_or_buy_lads_card_view, this);

        ImageButton closeButton = findViewById(R.id.closeMenu);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        subline1 = findViewById(R.id.subline1);
        subline2 = findViewById(R.id.subline2);
        rightBtn = findViewById(R.id.rightBtn);
        leftBtn = findViewById(R.id.leftBtn);

        closeButton.setOnClickListener(view -> close());
    }

    public void setAddOrBuy() {
        line1.setText(getContext().getString(R.string.addLad));
        subline1.setText(getContext().getString(R.string.scanYourBox));
        line2.setText(getContext().getString(R.string.buyLad));
        subline2.setText(getContext().getString(R.string.dontOwnALad));

        // Closes first, then leaves my-lads mode and posts two commands in this order: show the
        // add screen, then the camera view.
        leftBtn.setOnClickListener(view -> {
            close();
            AppManager.getInstance().setMyLadsMode(false);
            EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD"));
            EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_AI_CAMERA_VIEW"));
        });

        // Switches to the products screen without posting the close event.
        rightBtn.setOnClickListener(view -> {
            AppManager.getInstance().changeScreen(new MainProductsFragment());
        });
    }

    /**
     * Reuses the two buttons as confirm and back; setOnClickListener replaces listeners left by
     * setAddOrBuy, so one view can switch modes. Confirm sends the add or removal request through
     * BackendManager before closing.
     */
    public void setConfirmation(Lad lad, boolean add, Activity activity) {
        line1.setText(getContext().getString(add ? R.string.addLad : R.string.deleteLad));
        subline1.setText(getContext().getString(R.string.confirm));
        line2.setText(getContext().getString(R.string.back));
        subline2.setText(getContext().getString(R.string.cancel));

        leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(view -> {
            BackendManager.addRemoveLad(lad, add, activity);
            close();
        });

        rightBtn.setOnClickListener(view -> close());
    }

    private void close() {
        EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_OR_BUY_LADS", false));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero stored measure is passed as the height spec instead of the parent's, so the
        // panel height follows it; zero falls back to the parent's spec. Gravity is set to bottom
        // on every measure pass.
        int maxHeight = AppManager.getInstance().getLadSideMeasure();
        super.onMeasure(widthMeasureSpec, maxHeight != 0 ? maxHeight : heightMeasureSpec);
        setGravity(Gravity.BOTTOM);
    }

    /**
     * Only invalidates, so it redraws without remeasuring; a new side measure takes effect on the
     * next layout pass.
     */
    public void reDraw() {
        invalidate();
    }
}
