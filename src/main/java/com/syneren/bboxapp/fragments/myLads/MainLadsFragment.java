/*
 * Pages through a grid of lads, either the user's own lads or the full list, with a tab strip
 * drawn as page dots. onResume reloads the list according to AppManager's mode, installs a fresh
 * adapter and mediator, and restores the last page through AppManager. Each page is a
 * LadsContainerFragment given the whole list as JSON, its index and the mode. Between onStart and
 * onStop the fragment listens on EventBus to show the add-or-buy panel, reload the pages after an
 * add and step back a page when one is removed.
 */
package com.syneren.bboxapp.fragments.myLads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.LadBuyOrAddCardView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainLadsFragment extends Fragment {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private List<Lad> lads = new ArrayList<>();
    private LadBuyOrAddCardView addOrBuyLads;
    private LinearLayout addOrBuyLadsContainer;
    /**
     * Set from the MY_LADS argument when the view is created, but loadLads overwrites it from
     * AppManager on every resume and on reload events.
     */
    private boolean my_lads = true;
    private DataAdapter adapter;
    private TabLayoutMediator mediator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_main_pager, container, false);
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_LADS"));
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabDots);
        addOrBuyLads = view.findViewById(R.id.addOrBuyLads);
        addOrBuyLadsContainer = view.findViewById(R.id.addOrBuyLadsContainer);

        if (getArguments() != null) {
            my_lads = getArguments().getBoolean("MY_LADS", true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLads();

        adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        // The tabs only serve as dots, so the configure callback is empty. The tabs are styled
        // after the first attach, when they exist. Detaching and reattaching then repopulates
        // them. The mediator of the previous resume is detached first.
        if (mediator != null) mediator.detach();
        mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {});
        mediator.attach();
        Effects.setupTablayoutDots(tabLayout, ContextCompat.getColor(requireContext(), R.color.dot_on), getContext());
        mediator.detach();
        mediator.attach();

        AppManager.getInstance().setLastPage(getArguments(), viewPager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
    }

    private void loadLads() {
        my_lads = AppManager.getInstance().getMyLadsMode();
        if (my_lads) {
            lads = AppManager.getInstance().getMyLads();
        } else {
            lads = AppManager.getInstance().getLads();
        }
    }

    public class DataAdapter extends FragmentStateAdapter {

        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new LadsContainerFragment();
            Bundle bundle = new Bundle();
            // Every page receives the full list, not a slice, plus its index, so the list must be
            // loaded before pages are created.
            bundle.putString("MY_LADS_LIST", new Gson().toJson(lads));
            bundle.putInt("PAGE", position);
            bundle.putBoolean("MY_LADS", my_lads);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getItemCount() {
            if (lads != null && !lads.isEmpty()) {
                // One slot beyond the lads is counted, at six per page: 5 lads give ceil(6/6) = 1
                // page, 6 lads give ceil(7/6) = 2, and 12 give ceil(13/6) = 3.
                return (int) Math.ceil((double) (lads.size() + 1) / 6);
            }
            // A null or empty list still yields one page.
            return 1;
        }
    }

    /**
     * Start EventBus.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Messages reach onEvent only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    /**
     * Stop EventBus.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receive EventBus messages.
     * @param event the event emitted containing the message.
     */
    @Subscribe
    public void onEvent(EventBusMessage event){
        // The event's boolean decides whether the panel is shown or removed from the layout.
        if ( event.getMessage().equals("COMMAND_SHOW_ADD_OR_BUY_LADS")) {
            addOrBuyLads.reDraw();
            addOrBuyLads.setAddOrBuy();
            addOrBuyLadsContainer.setVisibility(event.getBoolean() ? View.VISIBLE : View.GONE );
        }
        if ( event.getMessage().equals("COMMAND_SHOW_ADD_LAD_CONFIRMATION")) {
            addOrBuyLads.reDraw();
            // The confirmation panel is always made visible, whatever the boolean.
            addOrBuyLads.setConfirmation(event.getLad(), event.getBoolean(), getActivity());
            addOrBuyLadsContainer.setVisibility(View.VISIBLE );
        }
        if (event.getMessage().equals("ADD_LAD") || event.getMessage().equals("REMOVE_LAD")) {
            AppManager.getInstance().hideSystemUI(getActivity());
        }

        if ( event.getMessage().equals("COMMAND_SHOW_ADD_LAD")) {
            loadLads();
            // The adapter reads lads directly, so reloading before the notify refreshes both the
            // page count and the pages.
            adapter.notifyDataSetChanged();
        }

        if (event.getMessage().equals("COMMAND_REMOVE_PAGE")) {
            // The index is read before the reload so the pager can move back from the page that
            // was showing, for example from page 2 to page 1.
            int position = viewPager.getCurrentItem();
            loadLads();
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position - 1);
        }
    }
}
