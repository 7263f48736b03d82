/*
 * Shows the stadiums named by a comma-separated id list as a swipeable set of pages with three
 * stadiums on each. On resume it reads the ids from the arguments and asks BackendManager to load
 * them. The pager is only built when a "STADIUMS_LOADED" message arrives over EventBus. Messages
 * are received only between onStart and onStop, while the fragment is registered. A
 * "RETURN_TO_CARDS" message, or missing or empty data, sends the app back to MainHomeFragment.
 */
package com.syneren.bboxapp.fragments.stadiums;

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
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainStadiumsFragment extends Fragment {

    //VIEW_ID
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    //VARIABLES
    private String data;
    private String[] ids;
    private DataAdapter adapter;
    private TabLayoutMediator mediator;

    /**
     * Page from the "PAGE" argument; it is only used as the target page when there is no data and
     * the app returns to the home screen.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_pager, container, false);

        viewPager = v.findViewById(R.id.viewPager);
        tabLayout = v.findViewById(R.id.tabDots);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        if (args != null) {
            page = args.getInt("PAGE",0);
            data  = args.getString("DATA");

            // Missing or empty data has nothing to load, so the user is sent straight back to the
            // home screen.
            if (data != null && !data.equals("")) {
                // "a,b,c" gives three ids. A string of only commas, such as ",,", gives zero ids,
                // because split drops trailing empty strings, and then nothing is loaded.
                ids = data.split(",");

                if (ids.length > 0) {
                    BackendManager.loadStadiums(ids, getActivity());
                }
            } else {
                AppManager.getInstance().changeScreen(new MainHomeFragment(), page);
            }
        }
    }

    /**
     * Runs from onEvent after BackendManager reports that loading is done. It relies on ids having
     * already been set by onResume.
     */
    public void loadStadiums(){
        if (ids.length > 0) {
            // A new adapter is created on every load and bound to the child fragment manager, so
            // its pages belong to this fragment.
            adapter = new DataAdapter(getChildFragmentManager(),getLifecycle());
            viewPager.setAdapter(adapter);
            // The mediator needs the adapter, so it is attached once the adapter is set. The one
            // of the previous load is detached first.
            if (mediator != null) mediator.detach();
            mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

            });
            mediator.attach();

            //CHECK FOR TABS
            AppManager.getInstance().setLastPage(getArguments(),viewPager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop must stay paired; otherwise EventBus would
        // keep delivering to a stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage msg) {
        if (msg.getMessage().equals("STADIUMS_LOADED")) {
            loadStadiums();
        }

        if (msg.getMessage().equals("RETURN_TO_CARDS")) {
            // The card page is worked out from the same id string, so the home screen can reopen
            // at the card this list came from.
            AppManager.getInstance().changeScreen(new MainHomeFragment(),AppManager.getInstance().getCardPageByData(data),data);
        }
    }

    /* VIEWPAGER ADAPTER */
    public class DataAdapter extends FragmentStateAdapter {

        public DataAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page gets a 1-based PAGE (position 0 becomes 1) and the full id string.
            // StadiumsListFragment uses these to pick its own three stadiums.
            Fragment frag = new StadiumsListFragment();
            Bundle b = new Bundle();
            b.putInt("PAGE",position + 1);
            b.putString("DATA",data);
            frag.setArguments(b);

            return frag;
        }

        @Override
        public int getItemCount() {
            // Three stadiums per page, rounded up. For example, 7 ids give ceil(2.33) = 3 pages,
            // and 6 ids give 2.
            return (int)Math.ceil(ids.length/3.0);
        }
    }
}
