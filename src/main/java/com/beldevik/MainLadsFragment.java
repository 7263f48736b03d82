package com.beldevik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Shows the lads of the club stored under CLUB_ID, two to a row. The list is kept in memory, so it
 * still shows when loading fails, and the pager reads it from there.
 */
public class MainLadsFragment extends Fragment {
    private static final int RECORD_HEIGHT_DP = 220;

    private GridLayout ladsGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_fragment_main_lads, container, false);
        ladsGrid = view.findViewById(R.id.ladsGrid);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLads();
    }

    private void loadLads() {
        String club_id = DataManager.getStringPreference(Constants.CLUB_ID, requireContext());
        DataManager.loadLads(club_id, new BeldeVik.ResponseListener() {
            @Override
            public void onSuccess(List<Lad> lads) {
                if (!isAdded()) return;
                DataManager.saveLadsOnMemory(requireContext(), lads);
                showLads(lads);
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) return;
                // The last list kept in memory is shown instead.
                showLads(DataManager.loadLadsFromMemory(requireContext()));
            }
        });
    }

    private void showLads(List<Lad> lads) {
        ladsGrid.removeAllViews();
        int height = Math.round(RECORD_HEIGHT_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < lads.size(); i++) {
            LadRecordView record = new LadRecordView(requireContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = height;
            record.setLayoutParams(params);
            // The position is the page the pager opens at.
            record.setLad(lads.get(i), i);
            ladsGrid.addView(record);
        }
    }
}
