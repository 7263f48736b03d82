/*
 * Each time the fragment resumes, it rebuilds a ViewPager2 over the lads list read from memory and
 * jumps to the page stored in its arguments. On pause it writes the current page back into fresh
 * arguments and unregisters the page callback, so each resume and pause pair adds and removes one
 * callback. Every page selection posts PLAYER_PROFILE_RESET on the default event bus. The inner
 * adapter reads the outer lads field directly, so the list is loaded before the adapter is set.
 */
package com.beldevik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the club's lads kept in memory, one LadProfileFragment per lad, starting at the
 * PAGE argument.
 */
public class LadsPagerFragment extends Fragment {
    private ViewPager2 viewPager;
    /**
     * Replaced on each resume; createFragment and getItemCount both read this field, so they
     * always see the same list.
     */
    private List<Lad> lads = new ArrayList<>();
    /**
     * Kept so onPause can unregister the same instance that onResume registered; otherwise every
     * resume would add another callback.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the pages follow whatever list MainLadsFragment last saved
        // to memory.
        lads = DataManager.loadLadsFromMemory(requireContext());

        DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                EventBus.getDefault().post(new EventBusMessage("PLAYER_PROFILE_RESET", false));
            }
        });
        if (getArguments() != null) {
            int page = getArguments().getInt(Constants.PAGE, 0);
            // Posted so the jump runs after the pager has taken the new adapter; false skips the
            // scroll animation. A missing PAGE gives page 0.
            viewPager.post(() -> viewPager.setCurrentItem(page, false));
        }
    }

    @Override
    public void onPause() {
        // Keeps the current page, so the next onResume returns to it.
        Bundle bundle = new Bundle();
        // A new bundle replaces the earlier arguments, so PAGE is the only value left in them.
        bundle.putInt(Constants.PAGE, viewPager.getCurrentItem());
        setArguments(bundle);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onPause();
    }

    public class DataAdapter extends FragmentStateAdapter {

        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new LadProfileFragment();
            Bundle bundle = new Bundle();
            // The player and the lad go in separately, under PLAYER and LAD; position always lies
            // within lads because getItemCount returns that list's size.
            bundle.putSerializable(Constants.PLAYER, lads.get(position).getPlayer());
            bundle.putSerializable(Constants.LAD, lads.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return lads.size();
        }
    }
}
