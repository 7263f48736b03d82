/*
 * Draws one Card from the backend in a reusable view. setup looks up the child views. It chooses
 * where a tap leads from the card's type and how the card looks from its layout_type. A spinning
 * loading overlay covers the card while setup runs, and each layout branch hides it once its
 * content is set. For layout_2 that happens only after Picasso reports back. refresh only does
 * something after setup has stored a card.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.BrowserFragment;
import com.syneren.bboxapp.fragments.NewsFragment;
import com.syneren.bboxapp.fragments.PollFragment;
import com.syneren.bboxapp.fragments.experiences.MainExperiencesFragment;
import com.syneren.bboxapp.fragments.products.MainProductsFragment;
import com.syneren.bboxapp.fragments.stadiums.MainStadiumsFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Card;
import com.syneren.bboxapp.objects.Effects;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CardDataView extends RelativeLayout {
    //@Elements
    private ImageView background;
    private RelativeLayout customLayout;
    private LinearLayout linearLayout2;
    private ImageView imageR;
    private ImageView imageL;
    private TextView text, title;
    private RelativeLayout loading_background;
    private ImageView loading;
    private ImageView imgBackground;
    /**
     * Stored by setup; refresh reads its layout type.
     */
    private Card card;
    
    public CardDataView(Context context) {
        super(context);
        init();
    }

    public CardDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only inflates; the child views are looked up in setup, which must run before they are used.
     */
    private void init() {
        //Inflate layout and create view
        inflate(getContext(), R.layout.card_layout_1, this);
    }

    public void setup(final Card card) {
        //Inflate the card with the data according to the layout_type
        this.card = card;

        loading_background = findViewById(R.id.loading_background);
        imgBackground = findViewById(R.id.imgBackground);
        loading = findViewById(R.id.img_loading);
        // The overlay is shown at the start of every setup; every layout branch hides it again.
        loading_background.setVisibility(VISIBLE);
        imgBackground.setVisibility(VISIBLE);
        // Spins the loading image while the overlay is up.
        Effects.rotateImage(loading);

        //Each card redirects to a screen according to its type
        switch (card.getType()) {
            case "POLL":
                setOnClickListener(view -> AppManager.getInstance().changeScreen(new PollFragment(), AppManager.getInstance().getPoll(card.getData()), card.getPage_number()-1));
                break;
            case "NEWS":
                setOnClickListener(view -> AppManager.getInstance().changeScreen(new NewsFragment(), card.getPage_number()-1, card.getData()));
                break;
            case "STORE":
                setOnClickListener(view -> AppManager.getInstance().changeScreen(new MainProductsFragment(), card.getPage_number()-1));
                break;
            case "WEB":
                setOnClickListener(view -> AppManager.getInstance().changeScreen(new BrowserFragment(), card.getPage_number()-1, card.getData()));
                break;
            case "EXPERIENCE":
                setOnClickListener(view -> AppManager.getInstance().changeScreen(new MainExperiencesFragment()));
                break;
            case "STADIUM LIST":
                // Stadium cards always pass 0 instead of the card's page number.
                setOnClickListener(view -> AppManager.getInstance().changeScreen(new MainStadiumsFragment(), 0, card.getData()));
                break;
        }

        //Setup the view elements and resources for each layout type
        background = findViewById(R.id.background);
        linearLayout2 = findViewById(R.id.linearLayout2);

        imageR = findViewById(R.id.imageR);
        imageL = findViewById(R.id.imageL);

        text = findViewById(R.id.text);
        title = findViewById(R.id.title);
        customLayout = findViewById(R.id.customLayout);

        // Every optional part is hidden and the colour cleared first, so a view reused for another
        // card does not keep the previous layout's parts.
        imageR.setVisibility(View.GONE);
        imageL.setVisibility(View.GONE);
        background.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        customLayout.setBackgroundColor(Color.TRANSPARENT);

        switch (card.getLayout_type()) {
            case "layout_1":
                linearLayout2.setVisibility(View.VISIBLE);

                imageR.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(card.getMain_image().getUrl()).into(imageR);

                text.setText(card.getText());
                title.setText(card.getPage_name());

                // A colour of 0 keeps the transparent background set above. With four evenly
                // spaced stops at 0, 1/3, 2/3 and 1, the first three share the card colour. The
                // gradient therefore stays solid for the top two thirds and blends into
                // manipulateColor's result over the bottom third.
                if (card.getColorInt() != 0) {
                    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{card.getColorInt(), card.getColorInt(), card.getColorInt(), Effects.manipulateColor(card.getColorInt(), 0.3f)});
                    gradient.setCornerRadius(0f);
                    customLayout.setBackground(gradient);
                }

                loading_background.setVisibility(GONE);
                break;
            case "layout_2":

                linearLayout2.setVisibility(View.VISIBLE);

                // The texts stay unset and the overlay stays up until Picasso calls back below.
                imgBackground.setVisibility(VISIBLE);

                // The right image gets the close icon but stays invisible, holding its place in
                // the layout.
                imageR.setImageResource(R.drawable.icon_close);
                imageR.setVisibility(View.INVISIBLE);

                // Text, title and overlay change once the image is loaded or has failed.
                Picasso.get().load(card.getBackground_image().getUrl()).into(imgBackground, new Callback() {
                    // Success and error run the same code, so the card shows its texts either way.
                    @Override
                    public void onSuccess() {
                        // Image loaded
                        text.setText(card.getText());
                        title.setText(card.getPage_name());
                        loading_background.setVisibility(GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Error loading image: the card shows its texts without it
                        text.setText(card.getText());
                        title.setText(card.getPage_name());
                        loading_background.setVisibility(GONE);
                    }
                });

                break;
            case "layout_3":

                linearLayout2.setVisibility(View.VISIBLE);

                // Mirrors layout_1 but puts the image on the left.
                imageL.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(card.getMain_image().getUrl()).into(imageL);

                text.setText(card.getText());
                title.setText(card.getPage_name());

                if (card.getColorInt() != 0) {
                    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{card.getColorInt(), card.getColorInt(), card.getColorInt(), Effects.manipulateColor(card.getColorInt(), 0.3f)});
                    gradient.setCornerRadius(0f);
                    customLayout.setBackground(gradient);
                }
                loading_background.setVisibility(GONE);
                break;
            default:
                // Covers every other layout type, including an unknown one: only the full
                // background image is shown.
                background.setVisibility(View.VISIBLE);

                // Only this branch checks for a missing image or URL; the branches above call
                // getUrl directly.
                if(card.getBackground_image() != null && card.getBackground_image().getUrl() != null)
                Glide.with(getContext()).load(card.getBackground_image().getUrl()).into(background);
                loading_background.setVisibility(GONE);
                break;
        }
    }

    public void refresh(){
        // Before setup the card is null and nothing happens. Only layout_2 cards are redrawn.
        if(card!=null && card.getLayout_type().equals("layout_2")){
            // Posting to customLayout runs the invalidate after the layout work already queued on
            // the UI thread.
            customLayout.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
