/*
 * Fills one page of the squad grid: six LadRecordView slots show the players whose getPage()
 * equals this fragment's PAGE argument. On page 0 the squad card is also set up, shown and made to
 * open MainMyClubFragment on click, and the first two slots are kept invisible. selectData runs at
 * the end of onCreateView, after every slot is found, and reloads the squad from AppManager each
 * time.
 */
package com.syneren.bboxapp.fragments.myClub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.LadRecordView;
import com.syneren.bboxapp.customViews.MyClubSquadCardView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Player;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyClubSquadContainerFragment extends Fragment {

    private List<Player> players = new ArrayList<>();
    private LadRecordView record_0, record_1, record_2, record_3, record_4, record_5;
    /**
     * Page index from the PAGE argument; stays 0 when the fragment has no arguments.
     */
    private int page = 0;
    private MyClubSquadCardView my_club_squad_card_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_lads, container, false);
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_LADS"));

        Bundle bundle = getArguments();

        record_0 = view.findViewById(R.id.record_0);
        record_1 = view.findViewById(R.id.record_1);
        record_2 = view.findViewById(R.id.record_2);
        record_3 = view.findViewById(R.id.record_3);
        record_4 = view.findViewById(R.id.record_4);
        record_5 = view.findViewById(R.id.record_5);

        if(bundle!=null) {
            page = bundle.getInt("PAGE", 0);
            if(page==0){
                my_club_squad_card_view = view.findViewById(R.id.my_club_squad_card_view);
                my_club_squad_card_view.setup(AppManager.getInstance().getMyClub(), true);
                my_club_squad_card_view.show(true);
                my_club_squad_card_view.setOnClickListener(view1 -> AppManager.getInstance().changeScreen(new MainMyClubFragment(),1));
            }
        }
        selectData();
        return view;
    }

    private void selectData() {
        players = AppManager.getInstance().loadClubSquad();
        // two placeholders fill the slots covered by the squad card on the first page
        players.add(0, new Player());
        players.add(0, new Player());


        List<Player> page_squad = new ArrayList<>();
        // A player lands on the page equal to its getPage(), so grouping follows those values and
        // not list position; within a page the list order is kept.
        for(Player player: players) {
            if(player.getPage()==this.page) {
                page_squad.add(player);
            }
        }

        // Slots past the page's player count are made invisible; a seventh or later player with
        // the same page number has no slot and is not shown.
        if(page_squad.size()>0) record_0.setSquad(page_squad.get(0));
        else record_0.setVisibility(View.INVISIBLE);

        if(page_squad.size()>1) record_1.setSquad(page_squad.get(1));
        else record_1.setVisibility(View.INVISIBLE);

        if(page_squad.size()>2) record_2.setSquad(page_squad.get(2));
        else record_2.setVisibility(View.INVISIBLE);

        if(page_squad.size()>3) record_3.setSquad(page_squad.get(3));
        else record_3.setVisibility(View.INVISIBLE);

        if(page_squad.size()>4) record_4.setSquad(page_squad.get(4));
        else record_4.setVisibility(View.INVISIBLE);

        if(page_squad.size()>5) record_5.setSquad(page_squad.get(5));
        else record_5.setVisibility(View.INVISIBLE);

        // On page 0 the first two slots are hidden whatever was set on them, leaving the squad
        // card in their place.
        if(page==0) {
            record_0.setVisibility(View.INVISIBLE);
            record_1.setVisibility(View.INVISIBLE);
        }
    }
}
