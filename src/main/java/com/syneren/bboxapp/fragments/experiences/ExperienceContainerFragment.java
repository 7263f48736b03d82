/*
 * Builds a page of four experience cards, each filled with localized title, type and description
 * strings, an icon and a '*'-separated launch string. Each launch string starts with an experience
 * key and the current language from AppManager. The fourth string also carries the signed-in
 * user's entity, email and full name. All the work happens once in onCreateView, after the layout
 * is inflated and the card views are looked up.
 */
package com.syneren.bboxapp.fragments.experiences;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.ExperienceRecordView;
import com.syneren.bboxapp.managers.AppManager;

public class ExperienceContainerFragment extends Fragment {

    /**
     * Card views for the four slots of experience_container_fragment; they are assigned in
     * onCreateView and refer to the views of the current view only.
     */
    private ExperienceRecordView exp_0, exp_1, exp_2, exp_3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.experience_container_fragment, container, false);

        //cards
        exp_0 = view.findViewById(R.id.exp_0);
        exp_1 = view.findViewById(R.id.exp_1);
        exp_2 = view.findViewById(R.id.exp_2);
        exp_3 = view.findViewById(R.id.exp_3);

        // The language is read when the view is created, so these strings keep it until the view
        // is built again; e.g. with "en", path_1 becomes "PlayerLads_AR*en*benfica".
        String language = AppManager.getInstance().getLanguage();
        String path_0 = "PlayersRealSize_AR*"+language+"*benfica*-1";
        String path_1 = "PlayerLads_AR*"+language+"*benfica";
        String path_2 = "Stadium_AR*"+language+"*benfica*1";
        String path_3 = "PlayersMinigame_AR*"+language+"*federacao*-1";

        // These stay empty when getCurrentUser() is null, so path_3 always gets three more
        // '*'-separated fields. "number" holds the first and last name joined by a space.
        String name = "";
        String email = "";
        String number = "";
        if(AppManager.getInstance().getCurrentUser()!=null) {
            name = AppManager.getInstance().getCurrentUser().getEntity();
            email = AppManager.getInstance().getCurrentUser().getEmail();
            number = AppManager.getInstance().getCurrentUser().getFirst_name() + " " + AppManager.getInstance().getCurrentUser().getLast_name();
        }
        // Example: with no user the suffix is "***", giving
        // "PlayersMinigame_AR*en*federacao*-1***"; with a user it becomes "*entity*email*First
        // Last".
        path_3+="*"+name+"*"+email+"*"+number;

        Resources res = getResources();

        exp_0.setData(res.getString(R.string.selfie), res.getString(R.string.augmented_reality), res.getString(R.string.selfie_description), path_0);
        exp_0.setImg(R.drawable.icon_exp_lad);

        exp_1.setData(res.getString(R.string.card), res.getString(R.string.augmented_reality), res.getString(R.string.card_description), path_1);
        exp_1.setImg(R.drawable.icon_exp_card);

        exp_2.setData(res.getString(R.string.stadium), res.getString(R.string.virtual_reality), res.getString(R.string.stadium_description), path_2);
        // Only this card uses setRotatedImg, which is also given the hosting activity.
        exp_2.setRotatedImg(R.drawable.icon_exp_icon, getActivity());

        // Uses the fragment's own getString here instead of res; both read the same resources of
        // this fragment's context.
        exp_3.setData(getString(R.string.soccerJuggle), getString(R.string.game), getString(R.string.soccerJuggleDescription), path_3);
        exp_3.setImg(R.drawable.soccer_juggle);

        return view;
    }
}
