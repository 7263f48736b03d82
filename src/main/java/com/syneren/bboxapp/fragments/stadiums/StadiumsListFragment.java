/*
 * Renders one page of up to three stadium cards. Each time the fragment resumes, it rebuilds the
 * stadium list from the "DATA" id string by looking up each id in AppManager, and ids with no
 * match are skipped. Page p (1-based) shows list indices 3p-3, 3p-2 and 3p-1. A card with no
 * stadium at its index is hidden. The back arrow posts "RETURN_TO_CARDS" to EventBus, where
 * MainStadiumsFragment handles it.
 */
package com.syneren.bboxapp.fragments.stadiums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.StadiumCardView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Stadium;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StadiumsListFragment extends Fragment {

    //VIEW_ID
    private StadiumCardView card0,card1,card2;
    private ImageView back;

    //SETTINGS
    private int page = 0;
    private String data;
    private List<Stadium> stadiums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stadiums_list, container, false);

        card0 = v.findViewById(R.id.card0);
        card1 = v.findViewById(R.id.card1);
        card2 = v.findViewById(R.id.card2);
        back = v.findViewById(R.id.back);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //GET ARGUMENTS
        Bundle args = getArguments();
        if (args != null) {
            //BUNDLE EXISTENT
            page = args.getInt("PAGE",0);
            data = args.getString("DATA");

            // The listener does not call the parent directly; it only posts the message, which
            // MainStadiumsFragment receives while it is started.
            back.setOnClickListener(v -> {
                EventBus.getDefault().post(new EventBusMessage("RETURN_TO_CARDS"));
            });

            if (data != null && !data.equals("")) {
                stadiums = new ArrayList<>();

                String[] ids = data.split(",");

                if (ids.length > 0) {
                    for (String id: ids) {
                        // Indices below refer to this list of stadiums that were found, not to the
                        // raw ids, so an unknown id shifts every later stadium one slot earlier.
                        Stadium stadium = AppManager.getInstance().getStadium(id);

                        if (stadium != null) {
                            stadiums.add(stadium);
                        }
                    }
                }

                //CHECK FOR CARD 0 OR CARD 1 OR CARD 2
                if (stadiums.size() > (page * 3) - 3) {
                    Stadium stadium = stadiums.get((page * 3) - 3);
                    // Stores the page on the stadium so that StadiumFragment's back button can
                    // return to this page.
                    stadium.setPage(page);

                    card0.setup(stadium,data);
                } else {
                    card0.setVisibility(View.INVISIBLE);
                }

                if (stadiums.size() > (page * 3) - 2) {
                    Stadium stadium = stadiums.get((page * 3) - 2);
                    stadium.setPage(page);

                    card1.setup(stadium, data);
                } else {
                    card1.setVisibility(View.INVISIBLE);
                }

                if (stadiums.size() > (page * 3) - 1) {
                    Stadium stadium = stadiums.get((page * 3) - 1);
                    stadium.setPage(page);

                    card2.setup(stadium, data);
                } else {
                    card2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
