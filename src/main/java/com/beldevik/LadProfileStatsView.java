/*
 * Shows a list of PlayerStats as swipeable pages in a ViewPager2, with a TabLayout of dot tabs
 * below. Each setData call builds a fresh DataAdapter whose pages are LadStatsContainerFragment
 * instances, each holding one PlayerStats. The dots are tinted with the first entry's colour, and
 * the view makes itself visible only when data arrives.
 */
package com.beldevik;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.objects.Effects;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LadProfileStatsView extends RelativeLayout {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TabLayoutMediator tabLayoutMediator;

    public LadProfileStatsView(@NonNull Context context) {
        super(context);
        init();
    }

    public LadProfileStatsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LadProfileStatsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.fragment_lad_stats_profile, this);
        viewPager = findViewById(R.id.viewPager2);
        tabLayout = findViewById(R.id.tabDots2);
    }

    public void setData(PlayerStats[] stats, FragmentActivity activity) {
        // A null or empty array becomes one default PlayerStats, so the pager always gets at least
        // one entry to page.
        if (stats == null || stats.length == 0) {
            stats = new PlayerStats[]{new PlayerStats()};
        }

        // The last call's mediator lets go of the pager and tabs before a new one takes them.
        if (tabLayoutMediator != null) tabLayoutMediator.detach();

        // The adapter uses the activity's fragment manager and lifecycle, so the page fragments
        // belong to the activity rather than to an enclosing fragment.
        DataAdapter dataAdapter = new DataAdapter(
                activity.getSupportFragmentManager(),
                activity.getLifecycle(),
                stats
        );
        viewPager.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        // The configure callback sets nothing, so the tabs carry no text and serve only as page
        // dots.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
        });
        tabLayoutMediator.attach();
        // The mediator's attach creates the tabs, so the dots can only be tinted after it runs.
        setupDots(stats[0].getColorInt());
        tabLayoutMediator.detach();
        tabLayoutMediator.attach();

        setVisibility(View.VISIBLE);
    }

    /**
     * The TabLayout's first child holds one view per tab; each gets a selector made from the
     * colour, and its padding is saved and restored because replacing a view's background can
     * replace its padding.
     */
    private void setupDots(int color) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        for (int j = 0; j < vg.getChildCount(); j++) {
            View tab = vg.getChildAt(j);
            if (tab != null) {
                int paddingStart = tab.getPaddingStart();
                int paddingTop = tab.getPaddingTop();
                int paddingEnd = tab.getPaddingEnd();
                int paddingBottom = tab.getPaddingBottom();

                ViewCompat.setBackground(tab, Effects.makeSelector(color, getContext()));
                ViewCompat.setPaddingRelative(tab, paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }
    }

    /**
     * Holds the stats shown as pages; createFragment passes each entry and its position to a new
     * LadStatsContainerFragment.
     */
    public static class DataAdapter extends FragmentStateAdapter {

        List<PlayerStats> stats = new ArrayList<>();

        public DataAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, PlayerStats[] stats) {
            super(fragmentManager, lifecycle);
            // With several entries, only those with a known league get a page
            if (stats.length > 1) {
                for (int i = 0; i < stats.length; i++) {
                    // With leagues "A", "-" and "" only the first entry gets a page; a single
                    // entry is kept whatever its league, and if every entry is dropped the pager
                    // has no pages.
                    if (!stats[i].getLeague().equals("-") && !stats[i].getLeague().equals("")) {
                        this.stats.add(stats[i]);
                    }
                }

            } else {
                this.stats.addAll(Arrays.asList(stats));
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            if (stats != null) bundle.putSerializable("PLAYER_STATS", stats.get(position));
            // The position is also passed to the page as "PAGE".
            bundle.putInt("PAGE", position);
            Fragment fragment = new LadStatsContainerFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemCount() {
            if (stats == null) return 1;
            return stats.size();
        }
    }
}
