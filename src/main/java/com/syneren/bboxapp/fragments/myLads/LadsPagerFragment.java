/*
 * Shows the user's own lads as a swipeable pager, one LadProfileFragment per lad. Each resume
 * reloads the list from AppManager, installs a fresh adapter, registers a page listener and passes
 * the arguments and pager to AppManager.setLastPage. Each pause writes the current page into new
 * arguments under "PAGE" and removes the listener, so the next resume hands that page to
 * AppManager. Page changes post a background message and a profile reset on the default EventBus.
 */
package com.syneren.bboxapp.fragments.myLads;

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

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LadsPagerFragment extends Fragment {
    private ViewPager2 viewPager;
    /**
     * Filled from AppManager in selectData. The adapter reads it by index, so it must hold the
     * data before the adapter is set.
     */
    private List<Lad> lads = new ArrayList<>();
    /**
     * Kept so onPause can unregister the same callback that onResume registered. Each resume
     * registers a new one.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_GREY"));
        selectData();

        DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selected index goes out with the background message, and the profile reset
                // follows on every page change.
                EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_PLAYER", position));
                EventBus.getDefault().post(new EventBusMessage("PLAYER_PROFILE_RESET"));
            }
        });
        // After a pause the arguments are the bundle written in onPause, so the saved PAGE reaches
        // setLastPage.
        AppManager.getInstance().setLastPage(getArguments(), viewPager);
    }

    @Override
    public void onPause() {
        Bundle bundle = new Bundle();
        bundle.putInt("PAGE", viewPager.getCurrentItem());
        // Replaces whatever arguments the fragment had with a bundle holding only PAGE.
        setArguments(bundle);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onPause();
    }

    private void selectData() {
        lads = AppManager.getInstance().getMyLads();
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
                bundle.putSerializable("PLAYER", lads.get(position).getPlayer());
                bundle.putString("SOURCE", "SOURCE_LADS");
                bundle.putInt("LAD_NUMBER", lads.get(position).getNumber());
                bundle.putString("EDITION", lads.get(position).getEdition());
                bundle.putSerializable("LAD", lads.get(position));
                // The two image URLs are put only when images exist. Otherwise the BACKGROUND_LAD
                // and IMG_LAD keys are absent from the bundle.
                if (lads.get(position).getImages() != null) {
                    bundle.putString("BACKGROUND_LAD", lads.get(position).getImages().getBackgroundURL());
                }
                if (lads.get(position).getImages() != null) {
                    bundle.putString("IMG_LAD", lads.get(position).getImages().getPlayerURL());
                }
                bundle.putInt("PAGE", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return lads.size();
            }
    }
}
