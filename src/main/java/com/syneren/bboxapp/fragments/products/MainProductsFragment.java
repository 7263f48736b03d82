/*
 * Shows the product catalogue as a pager of grid pages with an "available soon" notice and a back
 * button. On resume it reads all lads from AppManager only to count the pages, six to a page. Each
 * ProductsContainerFragment gets just its page index and fetches its own six lads.
 * AppManager.setLastPage receives the arguments and the pager after each new adapter is set.
 */
package com.syneren.bboxapp.fragments.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainProductsFragment extends Fragment {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private int page = 0;
    /**
     * Used only for the page count. The pages never see this list.
     */
    private List<Lad> lads = new ArrayList<>();
    private ImageView back;
    private TextView availableSoon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_main_pager, container, false);
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_LADS"));
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabDots);
        availableSoon = view.findViewById(R.id.availableSoon);

        back = view.findViewById(R.id.back);

        // "PAGE" defaults to 0 when the arguments lack it. The back button hands it back to
        // MainHomeFragment, and onResume opens the grid at that page.
        if (getArguments() != null) {
            page = getArguments().getInt("PAGE");
        }
        back.setOnClickListener(view1 -> AppManager.getInstance().changeScreen(new MainHomeFragment(), page));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        availableSoon.setVisibility(View.VISIBLE);
        lads = AppManager.getInstance().getLads();
        // A new adapter on each resume creates fresh page fragments and a new page count from the
        // list just read.
        viewPager.setAdapter(new DataAdapter(getChildFragmentManager(), getLifecycle()));
        AppManager.getInstance().setLastPage(getArguments(), viewPager);
    }

    public class DataAdapter extends FragmentStateAdapter {

        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new ProductsContainerFragment();
            Bundle bundle = new Bundle();
            // Only the index is passed. ProductsContainerFragment looks up the lads at indices
            // page*6 to page*6+5 itself.
            bundle.putInt("PAGE", position);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getItemCount() {
            // Six lads per page, rounded up: 13 lads give ceil(13/6) = 3 pages, and an empty list
            // gives 0 pages.
            return (int) Math.ceil((double) lads.size() / 6);
        }
    }

    /**
     * Start EventBus.
     */
    @Override
    public void onStart() {
        super.onStart();
        // EventBus.register rejects a class without a @Subscribe method, so the empty onEvent
        // below lets this call succeed. No message changes this screen.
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
    }
}
