/*
 * Loading dialog with three blinking images and six stars that light up as progress grows. display
 * creates and shows it. onCreate then either starts the blinking or, in dev mode, hides the normal
 * layout and loads the nyancat drawable with Glide. Callers report progress through setMaxProgress
 * and setProgress, which turn counts into a percent and reveal stars by threshold.
 */
package com.syneren.bboxapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.bumptech.glide.Glide;

import java.util.Objects;

public class LoadingDialog extends Dialog {

    private ImageView top;
    private ImageView center;
    private ImageView bottom;

    private int progress = 0;
    /**
     * Defaults to 100, so setProgress treats raw values as percentages until setMaxProgress is
     * called.
     */
    private int maxProgress = 100;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private ImageView star6;

    private LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_fragment);

        // These views exist only after onCreate, which runs during show(). setMaxProgress and
        // setProgress must therefore be called on a dialog that has been shown.
        top = findViewById(R.id.top);
        center = findViewById(R.id.center);
        bottom = findViewById(R.id.bottom);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);
        star6 = findViewById(R.id.star6);

        if(AppManager.getInstance().isDevMode()){
            findViewById(R.id.layout).setVisibility(View.INVISIBLE);
            ImageView img = findViewById(R.id.nyancat);
            img.setVisibility(View.VISIBLE);

            Glide.with(getContext()).load(R.drawable.nyancat).into(img);

        }else animate();
    }

    private void animate(){
        // The blinks start after delays of 100, 300 and 500, so top, center and bottom begin one
        // after another.
        Effects.postDelayed(() -> Effects.blinkView(top, true), 100);
        Effects.postDelayed(() -> Effects.blinkView(center, true), 300);
        Effects.postDelayed(() -> Effects.blinkView(bottom, true), 500);
    }

    public void setMaxProgress(int maxProgress){
        // A maximum of zero is ignored, so the division in setProgress never uses it. A new
        // maximum also hides every star, so the count starts over.
        if(maxProgress == 0) return;
        this.maxProgress = maxProgress;

        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        star4.setVisibility(View.INVISIBLE);
        star5.setVisibility(View.INVISIBLE);
        star6.setVisibility(View.INVISIBLE);
    }

    public void setProgress(int progress){
        // A progress of zero is ignored, leaving the stored percent and the lit stars as they
        // were.
        if(progress == 0) return;
        // Integer arithmetic truncates. For example, 3 of 7 gives 300/7 = 42, which lights stars 1
        // to 4 but not star 5, whose threshold is 65.
        this.progress = (progress * 100)/maxProgress;
        animateProgress();
    }

    /**
     * The thresholds are cumulative, and stars are only ever turned on here. Progress that falls
     * back hides no stars; only setMaxProgress does.
     */
    private void animateProgress(){
        if(progress > 80) turnOn(star6);
        if(progress > 65) turnOn(star5);
        if(progress > 40) turnOn(star4);
        if(progress > 25) turnOn(star3);
        if(progress > 15) turnOn(star2);
        if(progress > 0 ) turnOn(star1);
    }

    private void turnOn(ImageView view){
        // Only INVISIBLE views change, so a star set to GONE stays hidden.
        if(view.getVisibility() == View.INVISIBLE) view.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is not cancelable and has a transparent window. Each dismiss posts hideSystemUI
     * after a delay of 250, and an exception from show is swallowed while the dialog is still
     * returned.
     */
    public static LoadingDialog display(final Activity activity){
        LoadingDialog dialog = new LoadingDialog(activity);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(
                dialogInterface -> Effects.postDelayed(() -> AppManager.getInstance().hideSystemUI(activity), 250)
        );
        try{
            dialog.show();
        }catch (Exception ignored){
        }
        return dialog;
    }
}
