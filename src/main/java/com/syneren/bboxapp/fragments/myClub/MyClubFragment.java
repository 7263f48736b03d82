/*
 * Draws one of two pages chosen by the PAGE argument. Page 0 shows the club top card, the stadium
 * card and a nested pager of result cards. Page 1 shows the squad card over a lads layout whose
 * six record slots are hidden. Views are found in onCreateView and filled in onStart from
 * AppManager.getMyClub(). The fragment is registered on the default EventBus from onStart to
 * onStop. If club info is missing at start, the top card shimmers until a CLUB_INFO_LOADED message
 * fills it and builds the result pager; swiping that pager calls topCard.changeLeague with the new
 * position.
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
import com.syneren.bboxapp.customViews.MyClubMainCardView;
import com.syneren.bboxapp.customViews.MyClubSquadCardView;
import com.syneren.bboxapp.customViews.MyClubStadiumCardView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyClubFragment extends Fragment {

    MyClubMainCardView topCard;
    MyClubSquadCardView squad;
    MyClubStadiumCardView bottomCard;
    ViewPager2 viewPager;
    /**
     * Kept so the listener can be removed in onStop and replaced when club info arrives; it is set
     * only on page 0.
     */
    ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * 0 unless a PAGE argument says otherwise, which selects the club page.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // getInt with no default returns 0 when PAGE is absent.
        if(bundle!=null) page = bundle.getInt("PAGE");

        // This first inflation is the view returned for any page other than 0 or 1; pages 0 and 1
        // replace it below.
        View view = inflater.inflate(R.layout.fragment_my_club, container, false);

        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_CLUB"));

        if(page==0) {
            //club card
            view = inflater.inflate(R.layout.fragment_my_club, container, false);
            topCard = view.findViewById(R.id.myClubMainCardView);
            viewPager = view.findViewById(R.id.viewPager);
            bottomCard = view.findViewById(R.id.myClubStadiumCardView);
        }

        if(page==1) {

            //squad card
            view = inflater.inflate(R.layout.fragment_my_lads, container, false);
            squad = view.findViewById(R.id.my_club_squad_card_view);
            // All six record slots of fragment_my_lads are hidden, so on this page only the squad
            // card of that layout is filled.
            view.findViewById(R.id.record_0).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_2).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_3).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_4).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_5).setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Guarded because the callback exists only on page 0, after club info was present at start
        // or a load message arrived.
        if (pageChangeCallback != null) viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so messages reach onEvent only while the fragment
        // is started.
        EventBus.getDefault().register(this);

        if(page==0) {
            topCard.setup(AppManager.getInstance().getMyClub());
            bottomCard.setup(AppManager.getInstance().getMyClub());
            bottomCard.setOnClickListener(view -> AppManager.getInstance().changeScreen(new MyClubStadiumFragment()));

            // Without club info the result pager gets no adapter here; onEvent builds it when
            // CLUB_INFO_LOADED arrives.
            if(AppManager.getInstance().getMyClub().getClubInfo()!=null) {
                DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
                viewPager.setAdapter(adapter);
                // Assigned inline so onStop and onEvent can unregister this exact callback.
                viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        topCard.changeLeague(position);
                    }
                });
            } else {
                topCard.startShimmer(true);
            }
        }

        if(page==1) {
            squad.setVisibility(View.VISIBLE);
            squad.setup(AppManager.getInstance().getMyClub(), false);
            squad.setOnClickListener(view -> AppManager.getInstance().changeScreen(new MainMyClubSquadFragment()));
        }
    }

    /**
     * Receives every EventBusMessage posted while registered, on the posting thread in EventBus's
     * default mode; it acts only on CLUB_INFO_LOADED and only on page 0.
     */
    @Subscribe
    public void onEvent(EventBusMessage event) {
        // only the club page holds the cards that show the club info
        if(page==0 && event.getMessage().equals("CLUB_INFO_LOADED")) {

            topCard.startShimmer(false);
            topCard.setup(AppManager.getInstance().getMyClub());
            // A new adapter makes the pager read getItemCount again, now that the club info may
            // hold data entries.
            DataAdapter adapter = new DataAdapter(getChildFragmentManager(), getLifecycle());
            viewPager.setAdapter(adapter);
            // The old callback is removed first so only one listener drives changeLeague.
            if (pageChangeCallback != null) viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    topCard.changeLeague(position);
                }
            });
        }
    }


    /**
     * One result page per entry of the club info data array, or 1 when the club, its info or its
     * data is null or the array is empty, so the pager never has zero pages; e.g. three entries
     * give 3 pages.
     */
    public static class DataAdapter extends FragmentStateAdapter {
        public DataAdapter(FragmentManager fm, Lifecycle lifecycle) { super(fm, lifecycle); }

        @Override
        public int getItemCount() {
            Club club = AppManager.getInstance().getMyClub();
            if(club!=null && club.getClubInfo()!=null && club.getClubInfo().getData()!=null) {
                int size = AppManager.getInstance().getMyClub().getClubInfo().getData().length;
                return size==0? 1: size;
            }
            return 1;
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page gets its index as PAGE, which MyClubResultCardFragment passes to the
            // card's setup.
            Fragment fragment = new MyClubResultCardFragment();
            Bundle b = new Bundle();
            b.putInt("PAGE", position);
            fragment.setArguments(b);
            return fragment;
        }
    }
}
