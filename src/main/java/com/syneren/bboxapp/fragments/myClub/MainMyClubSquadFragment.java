/*
 * Pages through the club squad with one MyClubSquadContainerFragment per page of six slots, shown
 * with a dot strip. onCreateView only looks up the pager and strip. The adapter, the mediator and
 * the dot styling are rebuilt in every onResume, so the page count is read again from the current
 * squad size. Last, AppManager.setLastPage gets this fragment's arguments and the pager.
 */
package com.syneren.bboxapp.fragments.myClub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MainMyClubSquadFragment extends Fragment {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Held across resumes so the previous mediator can be detached before a new one replaces it.
     */
    private TabLayoutMediator mediator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_pager, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabDots);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        if (mediator != null) mediator.detach();
        mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> { });
        mediator.attach();
        // Dots are styled with the dot_on colour while the mediator is attached; the detach and
        // attach that follow make the mediator fill the tabs from the adapter again.
        Effects.setupTablayoutDots(tabLayout, ContextCompat.getColor(requireContext(), R.color.dot_on), getContext());
        mediator.detach();
        mediator.attach();
        AppManager.getInstance().setLastPage(getArguments(), viewPager);
    }

    public static class DataAdapter extends FragmentStateAdapter {
        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) { super(fm, lifecycle); }

        @Override
        public int getItemCount() {
            // two extra slots on the first page are taken by the squad card
            int size = AppManager.getInstance().getSquadSize() + 2;
            // Dividing by 6.0 keeps the division in floating point so a part-filled last page
            // still counts: squad 10 gives 12 slots and ceil(2.0) = 2 pages, squad 11 gives 13
            // slots and ceil(2.17) = 3, and squad 0 gives 1 page.
            int last_page = (int) Math.ceil(size / 6.0); //lads per page
            return last_page;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new MyClubSquadContainerFragment();
            Bundle b = new Bundle();
            b.putInt("PAGE", position);
            fragment.setArguments(b);
            return fragment;
        }
    }
}
