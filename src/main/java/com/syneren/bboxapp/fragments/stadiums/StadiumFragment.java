/*
 * Shows the details of a single Stadium that is passed in as a serializable argument. onCreateView
 * fills in the text fields and wires the back button, which reopens MainStadiumsFragment with the
 * same id string. onResume then applies the stadium's colours and loads its fullscreen image with
 * Picasso. The image is tinted once loading succeeds. The overlay is faded out with a 250 ms fade,
 * both right after the load starts and again in the success callback.
 */
package com.syneren.bboxapp.fragments.stadiums;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Stadium;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StadiumFragment extends Fragment {

    //VIEW_ID
    private ImageButton back_btn;
    private TextView line1,line2,line3,description,capacity,opening;
    private ImageView img,background;
    private RelativeLayout overlay,ar_experience;

    //SETTINGS
    private Stadium stadium;
    private int page = 0;
    private String data = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stadium, container, false);

        back_btn = v.findViewById(R.id.back_btn);
        line1 = v.findViewById(R.id.line1);
        line2 = v.findViewById(R.id.line2);
        line3 = v.findViewById(R.id.line3);
        description = v.findViewById(R.id.description);
        capacity = v.findViewById(R.id.capacity);
        opening = v.findViewById(R.id.opening);
        img = v.findViewById(R.id.img);
        overlay = v.findViewById(R.id.overlay);
        background = v.findViewById(R.id.background);
        ar_experience = v.findViewById(R.id.ar_experience);


        //GET ARGUMENTS
        Bundle args = getArguments();

        if (args != null) {
            // The "STADIUM" argument carries the whole Stadium object. "DATA" is kept so that
            // going back can rebuild the same list.
            stadium = (Stadium) args.getSerializable("STADIUM");
            data = args.getString("DATA");
            page = args.getInt("PAGE",0);
        }

        if (stadium != null) {
            line1.setText(stadium.getName());
            // The name is shown on two separate lines, with the team on the third line.
            line2.setText(stadium.getName());
            line3.setText(stadium.getTeam());

            description.setText(stadium.getDescription());
            capacity.setText(stadium.getCapacity());

            opening.setText(stadium.getFounding_year());

            back_btn.setOnClickListener(v1 -> {
                // getPage() holds the 1-based list page that StadiumsListFragment stored on this
                // stadium. Subtracting one gives a 0-based value: page 2 becomes 1.
                AppManager.getInstance().changeScreen(new MainStadiumsFragment(),stadium.getPage() - 1,data);
            });

            AppManager.getInstance().getLanguage();

            ar_experience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //CHANGE BACKGROUND COLOR
        if (stadium.getColor() != null && !stadium.getColor().equals("")) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for any string it cannot parse. That is why empty or null
            // colours are skipped before this call.
            background.setBackgroundColor(Color.parseColor(stadium.getColor()));
        }

        //CHANGE IMAGE
        if (stadium.getStadiumImages() != null &&
                stadium.getStadiumImages().getFullscreen() != null &&
                !stadium.getStadiumImages().getFullscreen().equals("")) {

            //CHANGE OVERLAY COLOR
            overlay.setBackgroundColor(stadium.getColorInt());

            // The overlay is coloured before loading starts, so it covers the image view while
            // Picasso fetches the image. The tint in onSuccess is applied only once the bitmap is
            // actually in place.
            Picasso.get().load(stadium.getStadiumImages().getFullscreen()).into(img, new Callback() {
                @Override
                public void onSuccess() {
                    // Black stadiums pass Color.TRANSPARENT, which clears the filter, instead of their colour int.
                    if(stadium.isColorBlack()) {
                        Effects.changeBitmapColor(img,Color.TRANSPARENT);
                    }else {
                        Effects.changeBitmapColor(img,stadium.getColorInt());
                    }

                    //FADE OUT OVERLAY
                    Effects.fadeView(false,250,overlay);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            //FADE OUT OVERLAY
            Effects.fadeView(false,250,overlay);
        }
    }
}
