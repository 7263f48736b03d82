/*
 * Pages through the club squad one player per page, each page a LadProfileFragment given the
 * player, the SOURCE_MY_CLUB source and its index. On every onStart the squad is reloaded from
 * AppManager and a new adapter is set, so the page count follows the squad size at that moment. A
 * page-change callback posts PLAYER_PROFILE_RESET for each selected page and is removed in onStop.
 * After that setup, AppManager.setLastPage gets this fragment's arguments and the pager.
 */
package com.syneren.bboxapp.fragments.myClub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.myLads.LadProfileFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Player;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyClubSquadPagerFragment extends Fragment {

    private List<Player> players = new ArrayList<>();
    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_GREY"));
        // Two background commands are posted in a row, BACKGROUND_GREY and then BACKGROUND_LOGO,
        // to COMMAND_CHANGE_BACKGROUND subscribers.
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_LOGO"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must run before the adapter is built, since getItemCount and createFragment read
        // players.
        selectData();
        DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                EventBus.getDefault().post(new EventBusMessage("PLAYER_PROFILE_RESET"));
            }
        });
        AppManager.getInstance().setLastPage(getArguments(), viewPager);
    }

    @Override
    public void onStop() {
        // Removes the callback added in onStart, so the next start does not leave two callbacks
        // posting resets.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onStop();
    }

    private void selectData() {
        players = AppManager.getInstance().loadClubSquad();
    }

    /**
     * Non-static so it can read the outer fragment's players list; an empty squad gives zero
     * pages.
     */
    public class DataAdapter extends FragmentStateAdapter {
        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new LadProfileFragment();
            Bundle b = new Bundle();
            // putSerializable requires Player to implement Serializable; the profile page gets the
            // player object itself, not an index into the list.
            b.putSerializable("PLAYER", players.get(position));
            b.putString("SOURCE", "SOURCE_MY_CLUB");
            b.putInt("PAGE", position);
            fragment.setArguments(b);
            return fragment;
        }
    }
}
