/*
 * Shows every stadium from the "DATA" id list full screen in a ViewPager, with one StadiumFragment
 * per stadium. On resume it resolves the ids through AppManager, skipping any that are unknown. It
 * then opens on the stadium whose club id matches the "STADIUM" argument, or falls back to the
 * "PAGE" argument when there is no match.
 */
package com.syneren.bboxapp.fragments.stadiums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Stadium;

import java.util.ArrayList;
import java.util.List;

public class StadiumsPagerFragment extends Fragment {

    //VIEW_ID
    private ViewPager viewPager;

    //SETTINGS
    private List<Stadium> stadiums = new ArrayList<>();
    private int page;
    private String data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stadiums_pager, container, false);

        viewPager = v.findViewById(R.id.viewPager);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        if (args != null) {
            page = args.getInt("PAGE",0);

            data = args.getString("DATA");

            Stadium highlight_stadium = (Stadium) args.getSerializable("STADIUM");

            if (data != null && !data.equals("")) {
                stadiums = new ArrayList<>();

                String[] ids = data.split(",");

                if (ids.length > 0) {
                    for (String id: ids) {
                        Stadium stadium = AppManager.getInstance().getStadium(id);

                        if (stadium != null) {
                            stadiums.add(stadium);
                        }
                    }
                }

                if (!stadiums.isEmpty()) {
                    //SWITCH PAGE
                    if (highlight_stadium != null) {

                        for (Stadium stadium: stadiums) {
                            if (stadium.getClub_id().equals(highlight_stadium.getClub_id())) {
                                // The first stadium with an equal club id wins. If it is the third
                                // stadium in the list, the pager opens at index 2.
                                page = stadiums.indexOf(stadium);

                                break;
                            }
                        }
                    }

                    //FILL VIEW_PAGER
                    DataAdapter adapter = new DataAdapter(getChildFragmentManager());
                    viewPager.setAdapter(adapter);
                    // Without a highlighted stadium or a match, this is the "PAGE" argument, which
                    // defaults to 0.
                    viewPager.setCurrentItem(page);
                }
            }
        }
    }

    /* VIEWPAGER ADAPTER */
    public class DataAdapter extends FragmentPagerAdapter {

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = new StadiumFragment();
            Bundle b = new Bundle();
            // Pages are built from the resolved stadium list, so position and list index always
            // agree.
            b.putSerializable("STADIUM",stadiums.get(position));
            b.putString("DATA",data);
            // PAGE here is the 0-based pager position, unlike the 1-based PAGE that
            // StadiumsListFragment receives.
            b.putInt("PAGE",position);
            frag.setArguments(b);

            return frag;
        }

        @Override
        public int getCount() {
            return stadiums.size();
        }
    }
}
