/*
 * Shows one poll option as a row with a title, a subtitle, a picture, a progress bar and a
 * percentage label. The constructors read the initial title, subtitle and percentage from XML
 * attributes, then init inflates the layout and writes those values into it. Later, setData
 * replaces them from a Poll.PollOptions. With a total vote count it computes the option's share of
 * the votes; without one it hides the percentage label.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.Poll;
import com.bumptech.glide.Glide;

public class PollEntryView extends RelativeLayout{

    private CustomProgressBar progressBar;
    private TextView titleTxt;
    private TextView subTitleTxt;
    private TextView percent;
    private ImageView img;

    /**
     * These defaults last only in the one-argument constructor. The XML constructors overwrite
     * them, and getString returns null for an attribute that is not set, so title and subTitle can
     * be null.
     */
    private String title = "";
    private String subTitle = "";
    private String slug = "";
    private int percentage = 0;
    /**
     * Denominator for getPercentage. Only the two-argument setData sets it, so that overload must
     * run before a share is computed.
     */
    private int total_votes = 0;

    private Context context;

    public PollEntryView(Context context) {
        super(context);

        this.context = context;
        init();

    }

    public PollEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PollEntryView,
                0, 0
        );

        // Every value is read before recycle, because a recycled TypedArray must not be used. The
        // finally block returns it even if a read throws.
        try{
            title = array.getString(R.styleable.PollEntryView_title_text);
            subTitle = array.getString(R.styleable.PollEntryView_sub_title);
            percentage = array.getInt(R.styleable.PollEntryView_percentage, 0);
        }finally {
            array.recycle();
        }

        // init runs last because it writes the title, subTitle and percentage that were just read
        // into the inflated views.
        init();
    }

    public PollEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PollEntryView,
                0, 0
        );

        try{
            title = array.getString(R.styleable.PollEntryView_title_text);
            subTitle = array.getString(R.styleable.PollEntryView_sub_title);
            percentage = array.getInt(R.styleable.PollEntryView_percentage, 0);
        }finally {
            array.recycle();
        }

        init();
    }

    /**
     * inflate attaches poll_entry_view under this layout, so the findViewById lookups search its
     * children. The bar starts at 0 whatever the percentage is, and the percentage shows only as
     * label text.
     */
    private void init(){
        inflate(getContext(), R.layout.poll_entry_view, this);

        titleTxt = findViewById(R.id.name);
        subTitleTxt = findViewById(R.id.position);
        percent = findViewById(R.id.percent);
        progressBar = findViewById(R.id.progressBar);
        img = findViewById(R.id.img);

        titleTxt.setText(title);
        subTitleTxt.setText(subTitle);

        progressBar.setMax(this);
        progressBar.setProgress(0);
        percent.setText(percentage +"%");
    }

    /**
     * total_votes is stored first because getPercentage divides by it. The label is made visible
     * again in case the one-argument overload hid it.
     */
    public void setData(Poll.PollOptions pollOptions, int total_votes){
        this.total_votes = total_votes;
        percent.setVisibility(View.VISIBLE);

        this.slug = pollOptions.getSlug();
        this.title = pollOptions.getTitle();
        titleTxt.setText(this.title);
        subTitleTxt.setText(pollOptions.getDescription());
        // Example: 3 votes out of 8 gives 0.375, then 37.5, which rounds to 38. The label reads
        // "38%" and the bar is set to 38.
        percent.setText(getPercentage(pollOptions.getVotes()) + "%");

        progressBar.setMax(this);
        progressBar.setProgress(getPercentage(pollOptions.getVotes()));

        Glide.with(context)
                .load(pollOptions.getPicture())
                .into(img);
    }

    /**
     * Hides the label and fills the bar from the stored percentage field (the XML value or 0), not
     * from the option's votes. total_votes is left unchanged.
     */
    public void setData(Poll.PollOptions pollOptions){
        percent.setVisibility(View.INVISIBLE);

        titleTxt.setText(pollOptions.getTitle());
        this.slug = pollOptions.getSlug();
        this.title = pollOptions.getTitle();
        subTitleTxt.setText(pollOptions.getDescription());

        progressBar.setMax(this);
        progressBar.setProgress(percentage);

        Glide.with(context)
                .load(pollOptions.getPicture())
                .into(img);
    }


    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Both operands are converted to float to keep the fraction. Integer division would turn every
     * share below the total into 0.
     */
    private int getPercentage(int votes){
        final float FLOAT_VOTES = votes;
        final float FLOAT_TOTAL_VOTES = total_votes * 1.0f;

        final float DECIMAL = FLOAT_VOTES/FLOAT_TOTAL_VOTES;
        return Math.round(DECIMAL * 100);
    }
}
