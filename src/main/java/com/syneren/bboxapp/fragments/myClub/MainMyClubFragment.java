/*
 * Shows a two-page ViewPager2 whose pages are MyClubFragment instances, each told its index
 * through a PAGE argument, with a dot strip linked by TabLayoutMediator. Everything is wired once
 * in onCreateView. After the adapter is set, AppManager.setLastPage receives this fragment's
 * arguments and the pager. onStart and onResume add nothing beyond the base class.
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
import com.syneren.bboxapp.managers.AppManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MainMyClubFragment extends Fragment {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_pager, container, false);

        //viewpage
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabDots);

        DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> { }).attach();
        // Called after the adapter is set, so the pager already has its two pages; getArguments()
        // returns null when the fragment was created without a bundle.
        AppManager.getInstance().setLastPage(getArguments(), viewPager);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * In MyClubFragment, PAGE 0 selects the club cards and PAGE 1 the squad card.
     */
    public static class DataAdapter extends FragmentStateAdapter {
        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) { super(fm, lifecycle); }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new MyClubFragment();
            Bundle b = new Bundle();
            b.putInt("PAGE", position);
            fragment.setArguments(b);
            return fragment;
        }
    }
}
