/*
 * Hosts a ViewPager2 with a single page showing ExperienceContainerFragment, and posts a
 * background change on the default EventBus each time the view is created. onCreateView only
 * inflates the layout, looks up the pager and dot strip, and hides the strip. The adapter and tab
 * mediator are set in onResume, so both are rebuilt every time the fragment comes back to the
 * foreground.
 */
package com.syneren.bboxapp.fragments.experiences;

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
import com.syneren.bboxapp.objects.EventBusMessage;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.greenrobot.eventbus.EventBus;

public class MainExperiencesFragment extends Fragment {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Kept across resumes so the mediator from the previous onResume can be detached before a new
     * one is attached.
     */
    private TabLayoutMediator tabLayoutMediator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_pager, container, false);
        // Sent on each view creation; subscribers handling COMMAND_CHANGE_BACKGROUND receive
        // BACKGROUND_LADS.
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_LADS"));

        //viewpage
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabDots);
        // INVISIBLE, not GONE, so the dot strip still takes its space in the layout.
        tabLayout.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter and mediator are built on every resume, and the previous mediator is
        // detached. The view is only inflated in onCreateView, so it must exist by now.
        DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        if (tabLayoutMediator != null) tabLayoutMediator.detach();
        // The tab configurer is empty, so each page gets a tab with no text or icon.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> { });
        tabLayoutMediator.attach();
    }

    /**
     * Fixed count of one; createFragment ignores the position and returns a new
     * ExperienceContainerFragment each time.
     */
    public static class DataAdapter extends FragmentStateAdapter {
        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) { super(fm, lifecycle); }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public Fragment createFragment(int position) {
            return new ExperienceContainerFragment();
        }
    }
}
