/*
 * Fills one page of up to six lad record views from AppManager's list, choosing my lads or all
 * lads by AppManager's my-lads mode flag. The page index comes from the arguments. selectData
 * copies that page's slice into selectedLads and binds each record view in order. EventBus
 * messages, received between onStart and onStop, toggle the first two slots or rebuild the page.
 */
package com.syneren.bboxapp.fragments.myLads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.LadRecordView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LadsContainerFragment extends Fragment {

    private LadRecordView record_0;
    private LadRecordView record_1;
    private LadRecordView record_2;
    private LadRecordView record_3;
    private LadRecordView record_4;
    private LadRecordView record_5;
    /**
     * Zero-based page index; page n covers positions 6n to 6n+5 of the list after the extra first
     * entry is inserted.
     */
    private int page = 0;
    private List<Lad> selectedLads = new ArrayList<>();
    private boolean my_lads = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_lads, container,false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt("PAGE", 0);
        }

        record_0 = view.findViewById(R.id.record_0);
        record_1 = view.findViewById(R.id.record_1);
        record_2 = view.findViewById(R.id.record_2);
        record_3 = view.findViewById(R.id.record_3);
        record_4 = view.findViewById(R.id.record_4);
        record_5 = view.findViewById(R.id.record_5);

        selectData();

        return view;
    }

    private void selectData() {
        List<Lad> my_lads_list;
        my_lads = AppManager.getInstance().getMyLadsMode();
        if (my_lads) {
            my_lads_list = AppManager.getInstance().getMyLads();
        } else {
            my_lads_list = AppManager.getInstance().getLads();
        }
        // A Lad built with true goes in front of the entries, so every real lad moves one position
        // later: on page 0 it takes record_0 and the first five lads fill record_1 to record_5.
        my_lads_list.add(0, new Lad(true));
        selectedLads = new ArrayList<>();

        {
            // For page 1 the loop reads indices 6 to 11 and stops at the list end, so a list of 9
            // entries yields three lads and leaves record_3 to record_5 invisible. Each lad's
            // player is tagged with this page so the profile screen can return to it.
            for (int i = page * 6; i < (page * 6) + 6; i++) {
                if (i < my_lads_list.size()) {
                    Lad lad = my_lads_list.get(i);
                    if (lad != null && lad.getPlayer() != null) {
                        lad.getPlayer().setPage(page);
                    }
                    selectedLads.add(lad);
                }
            }
        }

        // Lad 0
        if (selectedLads.size() > 0) {
            record_0.setLad(selectedLads.get(0), getActivity());
        } else {
            record_0.setVisibility(View.INVISIBLE);
        }

        // Lad 1
        if (selectedLads.size() > 1) {
            record_1.setLad(selectedLads.get(1), getActivity());
        } else {
            record_1.setVisibility(View.INVISIBLE);
        }

        // Lad 2
        if (selectedLads.size() > 2) {
            record_2.setLad(selectedLads.get(2), getActivity());
        } else {
            record_2.setVisibility(View.INVISIBLE);
        }

        // Lad 3
        if (selectedLads.size() > 3) {
            record_3.setLad(selectedLads.get(3), getActivity());
        } else {
            record_3.setVisibility(View.INVISIBLE);
        }

        // Lad 4
        if (selectedLads.size() > 4) {
            record_4.setLad(selectedLads.get(4), getActivity());
        } else {
            record_4.setVisibility(View.INVISIBLE);
        }

        // Lad 5
        if (selectedLads.size() > 5) {
            record_5.setLad(selectedLads.get(5), getActivity());
        } else {
            record_5.setVisibility(View.INVISIBLE);
        }

        // An empty slice posts COMMAND_REMOVE_PAGE; this happens only when the page starts past
        // the end of the list.
        if (selectedLads.isEmpty()) {
            EventBus.getDefault().post(new EventBusMessage("COMMAND_REMOVE_PAGE"));
        }
    }

    // Override onStart and onStop
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage m) {
        // Only page 0 reacts. True hides record_0 and record_1; false shows record_0, and shows
        // record_1 only if a second entry exists.
        if (m.getMessage().equals("COMMAND_SHOW_ADD_OR_BUY_LADS") && page == 0) {
            record_0.setVisibility(m.getBoolean() ? View.INVISIBLE : View.VISIBLE);

            record_1.setVisibility(m.getBoolean() || (selectedLads.size() <= 1) ? View.INVISIBLE : View.VISIBLE);
        }

        // Rebuilds this page from AppManager's current list and mode.
        if (m.getMessage().equals("COMMAND_SHOW_ADD_LAD")) {
            selectData();
        }
    }
}
