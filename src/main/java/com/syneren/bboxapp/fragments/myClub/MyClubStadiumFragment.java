/*
 * Fills the club stadium screen from the club held by AppManager and wires its two buttons.
 * onCreateView only inflates the layout, looks up the views and sets the back button, which swaps
 * to MainMyClubFragment. All data binding happens in onResume, so the screen is rebuilt each time
 * it comes back to the foreground. The stadium image arrives asynchronously through Picasso, and
 * its callback tints the bitmap and then releases the coloured overlay.
 */
package com.syneren.bboxapp.fragments.myClub;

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
import com.syneren.bboxapp.fragments.experiences.MainExperiencesFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.Stadium;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MyClubStadiumFragment extends Fragment {
    private ImageButton back_btn;
    private ImageView img;
    private TextView line1;
    private TextView line2;
    private TextView description;
    private TextView capacity;
    private TextView opening;
    private TextView clubName;
    private RelativeLayout overlay;
    private RelativeLayout background;
    private RelativeLayout ar_experience;
    private Lad lad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_club_stadium, container, false);

        back_btn = view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(v -> AppManager.getInstance().changeScreen(new MainMyClubFragment()));

        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        description = view.findViewById(R.id.description);
        capacity = view.findViewById(R.id.capacity);
        opening = view.findViewById(R.id.opening);
        clubName = view.findViewById(R.id.clubName);
        img = view.findViewById(R.id.img);
        overlay = view.findViewById(R.id.overlay);
        background = view.findViewById(R.id.background);
        ar_experience = view.findViewById(R.id.ar_experience);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The club is used without a null check, so getMyClub must already hold a club when this
        // screen resumes.
        Club club = AppManager.getInstance().getMyClub();

        Stadium stadium = null;
        if (club.getStadium() != null) {
            stadium = club.getStadium();
        }

        // With no stadium nothing is bound: the texts keep their layout values, no image is
        // fetched and the AR area gets no listener.
        if (stadium != null) {
            line1.setText(club.getCity());
            line2.setText(stadium.getName());
            clubName.setText(club.getName());

            description.setText(club.getStadium_description());
            capacity.setText(stadium.getCapacity());
            opening.setText(stadium.getFounding_year());

            // Null and empty colour strings are skipped because Color.parseColor throws
            // IllegalArgumentException on text it cannot parse; a value such as "#FF0000" becomes
            // an opaque red int.
            if (club.getColor() != null) {
                if (!club.getColor().equals("")) {
                    background.setBackgroundColor(Color.parseColor(club.getColor()));
                }
            }

            // Each level of the image object is checked before use. The request starts only when
            // the fullscreen URL is non-empty, though the URL actually loaded is the card one.
            if (club.getStadium_image() != null) {
                if (club.getStadium_image().getFullscreen() != null) {
                    if (!club.getStadium_image().getFullscreen().equals("")) {
                        // The overlay is painted in the club colour before the request starts, so
                        // it covers the image area until onSuccess runs.
                        overlay.setBackgroundColor(club.getColorInt());

                        // Fetch stadium image
                        Picasso.get().load(club.getStadium_image().getCard()).into(img, new Callback() {
                            @Override
                            public void onSuccess() {
                                // A black club colour passes Color.TRANSPARENT, which clears the
                                // filter, instead of the club's colour int.
                                if (club.isColorBlack()) {
                                    Effects.changeBitmapColor(img, Color.TRANSPARENT);
                                } else {
                                    Effects.changeBitmapColor(img, club.getColorInt());
                                }
                                // The overlay is handed to Effects.fadeView only after the tint is
                                // applied, so the untinted bitmap is not shown first; on error the
                                // overlay stays in place.
                                Effects.fadeView(false, 250, overlay);
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }

            AppManager.getInstance().getLanguage();
            // The listener is set only inside the stadium branch, so a club without a stadium
            // leaves the AR area inert; when set, it swaps to MainExperiencesFragment.
            ar_experience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().changeScreen(new MainExperiencesFragment());
                }
            });
        }
    }
}
