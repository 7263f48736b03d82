/*
 * One stats page: four LadStatView tiles and a league label, filled from the PlayerStats stored
 * under "PLAYER_STATS" in the arguments. Card stats show titles, awards, games and goals; other
 * stats show matches, goals, assists and shots on target; with no stats every value shows "-".
 */
package com.beldevik;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LadStatsContainerFragment extends Fragment {

    private LadStatView stat_0;
    private LadStatView stat_1;
    private LadStatView stat_2;
    private LadStatView stat_3;
    private TextView league;
    private PlayerStats stats;

    @SuppressLint("StringFormatInvalid")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_fragment_stats_container, container, false);
        stat_0 = view.findViewById(R.id.stat_0);
        stat_1 = view.findViewById(R.id.stat_1);
        stat_2 = view.findViewById(R.id.stat_2);
        stat_3 = view.findViewById(R.id.stat_3);
        league = view.findViewById(R.id.league);

        Bundle bundle = getArguments();
        if (bundle!=null) {
            stats = (PlayerStats) bundle.getSerializable("PLAYER_STATS");
        }
        // Card stats take the parameterless setData; otherwise a null stats object gives "-" in
        // every tile and an empty league.
        if (stats != null && stats.isLad()) {
            setData();
        } else {
            setData(stats != null);
        }
        return view;
    }

    @SuppressLint("StringFormatInvalid")
    private void setData(boolean statsPresent) {
        stat_0.setup(getString(R.string.matchesPlayed), statsPresent? stats.getMatches_played() : "-", R.drawable.minutes_icon);
        stat_1.setup(getString(R.string.goalsScored), statsPresent? stats.getGoals_scored() : "-", R.drawable.icon_goals);
        stat_2.setup(getString(R.string.assists), statsPresent? stats.getAssists() : "-", R.drawable.icon_assists);
        stat_3.setup(getString(R.string.shotsOnTarget), statsPresent? stats.getShots_on_target() : "-",R.drawable.goals_icon);
        league.setText(statsPresent? stats.getLeague() : "");
    }

    @SuppressLint("StringFormatInvalid")
    private void setData() {
        stat_0.setup(getString(R.string.titlesWon), stats.getLad_titles(), R.drawable.icon_assists);
        stat_1.setup(getString(R.string.awards), stats.getLad_awards(), R.drawable.icon_awards);
        stat_2.setup(getString(R.string.totalGames), stats.getLad_games(), R.drawable.minutes_icon);
        stat_3.setup(getString(R.string.goalsScored), stats.getLad_goals(), R.drawable.icon_goals);
        league.setText(stats.getLeague());
    }
}
