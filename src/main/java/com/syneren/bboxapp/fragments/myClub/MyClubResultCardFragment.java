/*
 * Shows one club result card, passing the club from AppManager and the PAGE index set by
 * MyClubFragment's adapter to the card's setup.
 */
package com.syneren.bboxapp.fragments.myClub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.MyClubResultCardView;
import com.syneren.bboxapp.managers.AppManager;

public class MyClubResultCardFragment extends Fragment {

    private MyClubResultCardView card;
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_squad_result, container, false);

        Bundle bundle = getArguments();
        // Without arguments the card is inflated but never set up.
        if(bundle!=null) {
            page = bundle.getInt("PAGE", 0);

            card = view.findViewById(R.id.card);
            card.setup(AppManager.getInstance().getMyClub(), page);
        }
        return view;
    }
}
