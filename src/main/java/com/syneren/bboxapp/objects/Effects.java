/*
 * Static helpers shared across screens: colour parsing and scaling, a selected or unselected dot
 * drawable and its use as tab backgrounds, text and day-count helpers, bitmap resizing and
 * tinting, view animations, and small platform calls for delays, the keyboard and vibration. None
 * of them keep state. The RGB pattern is compiled once and reused by getHexColorFromRGB, on which
 * isColorBlack builds.
 */
package com.syneren.bboxapp.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for colours, texts, bitmaps and small view animations.
 */
public class Effects {

    /**
     * Matches the first three integers after an rgb( or rgba( prefix; any alpha part after them is
     * ignored, and find() lets other text follow the match.
     */
    private static final Pattern RGB = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");

    //Colors

    /**
     * "rgb(r, g, b)" gives "#RRGGBB". Text in any other form is returned unchanged.
     */
    public static String getHexColorFromRGB(String rgb) {
        if (rgb == null) return null;
        Matcher m = RGB.matcher(rgb.trim());
        if (!m.find()) return rgb.trim();
        // Each part is capped at 255 before formatting; e.g. "rgb(200, 16, 46)" gives "#C8102E"
        // and "rgb(300,0,0)" gives "#FF0000".
        return String.format("#%02X%02X%02X",
                Math.min(255, Integer.parseInt(m.group(1))),
                Math.min(255, Integer.parseInt(m.group(2))),
                Math.min(255, Integer.parseInt(m.group(3))));
    }

    public static boolean isColorBlack(String color) {
        // Null or empty text is not black; otherwise both "#000000" and "rgb(0,0,0)" count,
        // compared case-insensitively.
        if (color == null || color.equals("")) return false;
        return "#000000".equalsIgnoreCase(getHexColorFromRGB(color));
    }

    /**
     * Scales the red, green and blue parts by factor (below 1 darkens), keeping alpha.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        // Each channel is rounded, then capped at 255; e.g. red 200 with factor 1.5 gives 300,
        // capped to 255, and with factor 0.5 gives 100.
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * A dot: solid in the given colour when selected, light grey otherwise.
     */
    public static Drawable makeSelector(int color, Context context) {
        // 8 dp converted to pixels; at density 2 the dot is 16 px across.
        int size = Math.round(8 * context.getResources().getDisplayMetrics().density);

        GradientDrawable on = new GradientDrawable();
        on.setShape(GradientDrawable.OVAL);
        on.setColor(color);
        on.setSize(size, size);

        GradientDrawable off = new GradientDrawable();
        off.setShape(GradientDrawable.OVAL);
        off.setColor(Color.LTGRAY);
        off.setSize(size, size);

        StateListDrawable selector = new StateListDrawable();
        // The selected entry comes first because a StateListDrawable uses the first entry that
        // matches; the empty state set matches every state, so if it came first it would hide the
        // selected dot.
        selector.addState(new int[]{android.R.attr.state_selected}, on);
        selector.addState(new int[]{}, off);
        return selector;
    }

    public static void setupTablayoutDots(TabLayout tabLayout, int color, Context context) {
        // The TabLayout's first child holds the tab views; if it is absent, nothing changes.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        if (tabStrip == null) return;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                // Padding is read before the new background is set, because setting a background
                // drawable can replace the view's padding; it is put back afterwards.
                int paddingStart = tabView.getPaddingStart();
                int paddingTop = tabView.getPaddingTop();
                int paddingEnd = tabView.getPaddingEnd();
                int paddingBottom = tabView.getPaddingBottom();
                ViewCompat.setBackground(tabView, makeSelector(color, context));
                ViewCompat.setPaddingRelative(tabView, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }
    }

    //Texts

    public static String getOneStringPerLine(String text) {
        if (text == null) return "";
        // Any run of whitespace becomes a single line break; e.g. " Ben  Holt " gives "Ben\nHolt".
        return text.trim().replaceAll("\\s+", "\n");
    }

    /**
     * Whole days from the first date to the second, both "dd MM yyyy". 0 if either cannot be read.
     */
    public static long getDaysBetweenDates(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
        try {
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            // Hours are counted first so that a span of 671 hours, one hour short of 28 days
            // because of a clock change, rounds to 28 where whole-day division would give 27. The
            // result is negative when end comes before start.
            long hours = TimeUnit.MILLISECONDS.toHours(endDate.getTime() - startDate.getTime());
            // Rounded so that a daylight saving hour does not lose a day.
            return Math.round(hours / 24.0);
        } catch (ParseException | NullPointerException e) {
            // A null date also ends here, through the caught NullPointerException.
            return 0;
        }
    }

    //Bitmaps and images

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) width / (float) height;
        // A ratio above 1 means a wide image; square and tall images take the else branch. So
        // 400x200 with maxSize 100 becomes 100x50, and 200x400 becomes 50x100. Neither side drops
        // below 1 pixel, and the result is larger than the input when maxSize exceeds its longer
        // side.
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(width / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(height * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Tints the image with the colour. 0 (transparent) removes the tint.
     */
    public static void changeBitmapColor(ImageView imageView, int color) {
        if (color == Color.TRANSPARENT) {
            imageView.clearColorFilter();
        } else {
            // MULTIPLY multiplies each pixel by the colour, so white parts take the colour exactly
            // and dark parts stay dark.
            imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static void setImageToGrayScale(ImageView imageView, float alpha) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour; alpha then dims the whole view, apart from the filter.
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setAlpha(alpha);
    }

    //Animations

    /**
     * true starts an endless blink, false stops it.
     */
    public static void blinkView(View view, boolean blink) {
        if (view == null) return;
        if (!blink) {
            view.clearAnimation();
            return;
        }
        // Fades between full and 20% opacity every 500 ms, reversing each time, until
        // blinkView(view, false) clears the animation.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * true fades the view in, false fades it out and leaves it INVISIBLE.
     */
    public static void fadeView(boolean fadeIn, int duration, RelativeLayout view) {
        if (fadeIn) {
            // Alpha is set to 0 before the view is shown, so it does not flash at full opacity.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).start();
        } else {
            // INVISIBLE is set only when the fade ends, so the view keeps its layout space and
            // stays visible while fading.
            view.animate().alpha(0f).setDuration(duration)
                    .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
        }
    }

    /**
     * Spins the image endlessly around its centre.
     */
    public static void rotateImage(ImageView imageView) {
        // The pivot is half the view's own width and height, its centre; the view turns once per
        // second at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotate);
    }

    //Others

    public static void postDelayed(Runnable runnable, int delay) {
        // The Handler is bound to the main looper, so the runnable runs on the UI thread whatever
        // thread calls this; delay is in milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static void getFocusOnEditText(EditText editText, Context context) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it open.
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void vibratePhone(int milliseconds, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // VibrationEffect exists from API 26; older devices use the older vibrate(long) call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
