/*
 * Shows a swipeable pager with one ProductProfileFragment page per entry of AppManager's lads
 * list. Each resume reloads that list, builds a fresh adapter and registers a page callback that
 * posts a background-change event carrying the selected index. It then hands the fragment's
 * arguments and the pager to AppManager to restore the last page. Each pause stores the current
 * index under "PAGE" in new arguments and unregisters the callback, so the next resume can restore
 * it.
 */
package com.syneren.bboxapp.fragments.products;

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

public class ProductsPagerFragment extends Fragment {

    /**
     * Both getItemCount and createFragment read this list, so it must be loaded before the adapter
     * is attached.
     */
    private List<Lad> lads = new ArrayList<>();
    private ViewPager2 viewPager;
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
        // Runs before the adapter is built, because the adapter reads lads as soon as it is set on
        // the pager.
        selectData();

        // Uses the child fragment manager, so page fragments belong to this fragment rather than
        // to the activity.
        DataAdapter dataAdapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(dataAdapter);

        // The callback is kept in a field so onPause can unregister this exact instance; each
        // resume registers one new callback after the last pause removed the previous one.
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The page index is sent with the event; swiping to the third page posts position
                // 2.
                EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_STORE", position));

            }
        });
        // Runs after the adapter is set, so the pager already has its pages when AppManager moves
        // to the stored position.
        AppManager.getInstance().setLastPage(getArguments(), viewPager);
    }

    @Override
    public void onPause() {
        Bundle outState = new Bundle();
        int position = viewPager.getCurrentItem();
        outState.putInt("PAGE", position);
        // Replaces the arguments with a Bundle holding only "PAGE", so any other arguments given
        // to this fragment are dropped here.
        this.setArguments(outState);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onPause();
    }


    private void selectData() {
        lads = AppManager.getInstance().getLads();
        // Posts the player background with index 0 before any page selection posts the store
        // background.
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_PLAYER", 0));
    }


    public class DataAdapter extends FragmentStateAdapter {

        public DataAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new ProductProfileFragment();
            Bundle bundle = new Bundle();
            // The position indexes lads directly, which is valid because getItemCount reports
            // lads.size(); each page gets its own entry and its index.
            bundle.putSerializable("LAD", lads.get(position));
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
