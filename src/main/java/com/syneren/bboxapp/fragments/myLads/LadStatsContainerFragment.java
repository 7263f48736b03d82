/*
 * Shows four stat tiles and a league label for one PlayerStats passed in the arguments under
 * "PLAYER_STATS". Lad stats fill the tiles with titles, awards, games and goals, while other stats
 * show matches played, goals, assists and shots on target.
 */
package com.syneren.bboxapp.fragments.myLads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.LadStatView;
import com.syneren.bboxapp.objects.PlayerStats;

public class LadStatsContainerFragment extends Fragment {
    private LadStatView stat_0;
    private LadStatView stat_1;
    private LadStatView stat_2;
    private LadStatView stat_3;
    private TextView league;
    private PlayerStats stats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_container, container,false);

        stat_0 = view.findViewById(R.id.stat_0);
        stat_1 = view.findViewById(R.id.stat_1);
        stat_2 = view.findViewById(R.id.stat_2);
        stat_3 = view.findViewById(R.id.stat_3);
        league = view.findViewById(R.id.league);

        Bundle bundle = getArguments();
        if (bundle != null) {
            stats = (PlayerStats) bundle.getSerializable("PLAYER_STATS");
        }

        // The no-argument setData is chosen only when stats exist and are marked as lad stats. A
        // missing bundle or entry falls to the other overload with false.
        if (stats != null && stats.isLad()) {
            setData();
        } else {
            setData(stats != null);
        }

        return view;
    }

    /**
     * With statsPresent false every tile shows "-" and the league is blank, so all four tiles stay
     * in the layout even without data.
     */
    private void setData(boolean statsPresent) {
        stat_0.setup(getString(R.string.matchesPlayed), statsPresent ? stats.getMatches_played() : "-", R.drawable.minutes_icon);
        stat_1.setup(getString(R.string.goalsScored), statsPresent ? stats.getGoals_scored() : "-", R.drawable.icon_goals);
        stat_2.setup(getString(R.string.assists), statsPresent ? stats.getAssists() : "-", R.drawable.icon_assists);
        stat_3.setup(getString(R.string.shotsOnTarget), statsPresent ? stats.getShots_on_target() : "-", R.drawable.goals_icon);

        league.setText(statsPresent ? stats.getLeague() : "");
    }

    /**
     * Assumes stats is non-null, which onCreateView checks before choosing this overload.
     */
    private void setData() {
        stat_0.setup(getString(R.string.titlesWon), stats.getLad_titles(), R.drawable.icon_assists);
        stat_1.setup(getString(R.string.awards), stats.getLad_awards(), R.drawable.icon_awards);
        stat_2.setup(getString(R.string.totalGames), stats.getLad_games(), R.drawable.minutes_icon);
        stat_3.setup(getString(R.string.goalsScored), stats.getLad_goals(), R.drawable.icon_goals);
        league.setText(stats.getLeague());
    }
}
