/*
 * Shows a player's stats as swipeable pages of LadStatsContainerFragment with a row of dot tabs.
 * setData builds a new adapter from the stats array, binds the tabs through a TabLayoutMediator,
 * and colours every dot with a selector built from the lad's colour or the user's club colour.
 * With more than one entry, the adapter drops those whose league is "-" or empty, and each page
 * gets its stats object and position in a bundle.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.myLads.LadStatsContainerFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.PlayerStats;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LadProfileStatsView extends RelativeLayout {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TabLayoutMediator mediator;

    public LadProfileStatsView(Context context) {
        super(context);
        init();
    }

    public LadProfileStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LadProfileStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.fragment_lad_stats_profile, this);

        viewPager = findViewById(R.id.viewPager2);
        tabLayout = findViewById(R.id.tabDots2);
    }


    public void setData(PlayerStats[] statsData, FragmentActivity fragmentActivity) {
        PlayerStats[] stats = statsData;
        // A null or empty array becomes one default PlayerStats, so the pager shows one page and
        // stats[0] below exists.
        if (stats == null || stats.length == 0) {
            stats = new PlayerStats[]{new PlayerStats()};
        }
        // The last call's mediator lets go of the pager and tabs before a new one takes them.
        if (mediator != null) mediator.detach();
        // The adapter is bound to the activity's fragment manager and lifecycle, so the page
        // fragments belong to that activity, not to this view.
        DataAdapter adapter = new DataAdapter(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getLifecycle(), stats);
        this.viewPager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        mediator = new TabLayoutMediator(this.tabLayout, this.viewPager, (tab, position) -> {
        });

        // Tabs exist only after attach populates them from the adapter, so setupDots must run
        // after this or it would find no tab views to style.
        mediator.attach();

        // The colour comes from the first input entry even when the adapter filtered that entry
        // out of the pages.
        setupDots(stats[0].isLad(), stats[0].getColorInt());

        mediator.detach();
        mediator.attach();

        this.setVisibility(VISIBLE);
    }

    private void setupDots(boolean isLad, int darkColorInt) {
        // Does nothing without a club, leaving the default dots. The lad's colour is used when the
        // entry is a lad or the colour is non-zero: isLad false with colour 0 picks the club
        // colour, while isLad true with colour 0 uses 0.
        if (AppManager.getInstance().getMyClub() != null) {
            int myClubColor = AppManager.getInstance().getMyClub().getColorInt();

            int selectedColor = (isLad || darkColorInt != 0) ? darkColorInt : myClubColor;

            ViewGroup mTabStrip = (ViewGroup) this.tabLayout.getChildAt(0);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);
                if (tabView != null) {
                    int paddingStart = tabView.getPaddingStart();
                    int paddingTop = tabView.getPaddingTop();
                    int paddingEnd = tabView.getPaddingEnd();
                    int paddingBottom = tabView.getPaddingBottom();
                    // Setting a background drawable can replace the view's padding, so the saved
                    // padding is put back after each dot gets its selector.
                    ViewCompat.setBackground(tabView, Effects.makeSelector(selectedColor, getContext()));
                    ViewCompat.setPaddingRelative(tabView, paddingStart, paddingTop, paddingEnd, paddingBottom);
                }
            }
        }
    }

    public static class DataAdapter extends FragmentStateAdapter {
        List<PlayerStats> stats = new ArrayList<>();

        public DataAdapter(FragmentManager fm, Lifecycle lifecycle, PlayerStats[] stats) {
            super(fm, lifecycle);
            // With several entries only those with a real league become pages, so leagues A, "-"
            // and B give two pages; a single entry is kept whatever its league.
            if (stats.length > 1) {
                for (PlayerStats stat : stats) {
                    if (!stat.getLeague().equals("-") && !stat.getLeague().equals("")) this.stats.add(stat);
                }
            } else {
                this.stats.addAll(Arrays.asList(stats));
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            // Each page receives its stats object and index, which the fragment reads back under
            // these keys.
            if (this.stats != null) bundle.putSerializable("PLAYER_STATS", stats.get(position));
            bundle.putInt("PAGE", position);
            Fragment fragment = new LadStatsContainerFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return this.stats == null ? 1 : this.stats.size();
        }
    }
}
