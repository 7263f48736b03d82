/*
 * Fills one grid page of six product records from AppManager's full lad list. The page index comes
 * from the PAGE argument. Each resume selects the lads for that window, tags each with the page,
 * binds them to the six record views in order and hides the unused ones. A page with no lads posts
 * COMMAND_REMOVE_PAGE on EventBus.
 */
package com.syneren.bboxapp.fragments.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.ProductRecordView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProductsContainerFragment extends Fragment {
    private ProductRecordView record_0;
    private ProductRecordView record_1;
    private ProductRecordView record_2;
    private ProductRecordView record_3;
    private ProductRecordView record_4;
    private ProductRecordView record_5;
    private int page = 0;
    /**
     * Rebuilt on each resume and holds at most six entries.
     */
    private List<Lad> selectedLads = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_products, container, false);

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

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        selectData();
    }

    private void selectData() {
        List<Lad> lads = AppManager.getInstance().getLads();
        selectedLads = new ArrayList<>();
        // The window covers indices page*6 to page*6+5, so page 2 reads 12 to 17. Indices past the
        // end of the list are skipped.
        for (int i = page * 6; i < page * 6 + 6; i++) {
            if (i < lads.size()) {
                Lad lad = lads.get(i);
                // A null entry is still added, so it takes a record slot. Only the page tag is
                // skipped.
                if (lad != null) {
                    // The page tag lets ProductProfileFragment return to this page when its close
                    // button is pressed.
                    lad.setPage(page);
                }
                selectedLads.add(lad);
            }
        }

        // Slot k is filled when at least k+1 lads were selected. With 4 lads, records 0 to 3 are
        // bound, and records 4 and 5 are made invisible, which keeps their space in the layout.
        if (selectedLads.size() > 0) {
            record_0.setLad(selectedLads.get(0));
        } else {
            record_0.setVisibility(View.INVISIBLE);
        }
        if (selectedLads.size() > 1) {
            record_1.setLad(selectedLads.get(1));
        }else {
            record_1.setVisibility(View.INVISIBLE);
        }
        if (selectedLads.size() > 2) {
            record_2.setLad(selectedLads.get(2));
        } else {
            record_2.setVisibility(View.INVISIBLE);
        }
        if (selectedLads.size() > 3) {
            record_3.setLad(selectedLads.get(3));
        } else {
            record_3.setVisibility(View.INVISIBLE);
        }
        if (selectedLads.size() > 4) {
            record_4.setLad(selectedLads.get(4));
        } else {
            record_4.setVisibility(View.INVISIBLE);
        }
        if (selectedLads.size() > 5) {
            record_5.setLad(selectedLads.get(5));
        } else {
            record_5.setVisibility(View.INVISIBLE);
        }

        if(selectedLads.isEmpty()) {
            // MainLadsFragment reacts to this message by reloading and moving back one page.
            EventBus.getDefault().post(new EventBusMessage("COMMAND_REMOVE_PAGE"));
        }
    }

    /**
     * Start EventBus.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registration needs the @Subscribe method below even though it handles no message.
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
