/*
 * A card on the club's colour that shows one league's last game score and competitors and its next
 * game's competitors. setup takes the league index on every call, and an out-of-range index falls
 * back to the first league for that call. A null club or an empty colour string returns before
 * anything is drawn. Missing club info or leagues stop setup after the colours are set.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.Club;

public class MyClubResultCardView extends RelativeLayout {

    private TextView result,nextGame,lastGame,lastGameValue,nextGameValue;
    private RelativeLayout background;
    private int league_pos = 0;
    private Club club;

    public MyClubResultCardView(Context context) {
        super(context);
        init();
    }

    public MyClubResultCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyClubResultCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.club_result_card_view, this);

        result = findViewById(R.id.result);
        lastGameValue = findViewById(R.id.lastGameValue);
        nextGameValue = findViewById(R.id.nextGameValue);
        background = findViewById(R.id.background);
        nextGame = findViewById(R.id.nextGame);
        lastGame = findViewById(R.id.lastGame);
    }

    public void setup(Club t,int league_pos) {
        // The index is saved before any check, even when setup then returns early; the reset to 0
        // below changes only the parameter, not this field.
        this.league_pos = league_pos;
        if(t == null || t.getColor().equals("")) return;
        club = t;
        background.setBackgroundColor(Color.parseColor(t.getColor()));
        if(t.isColorBlack()) {
            result.setTextColor(Color.WHITE);
            nextGame.setTextColor(Color.WHITE);
        }
        if(t.getClubInfo() == null) return;
        Club.League[] leagues = t.getClubInfo().getData();
        if(leagues == null || leagues.length == 0) return;
        if(league_pos >= leagues.length) league_pos = 0;
        // The score reads home then away, so 2 and 1 become "2-1".
        String resultStr = leagues[league_pos].getLast_game().getHomeScore()+"-"+leagues[league_pos].getLast_game().getAwayScore();
        result.setText(resultStr);
        lastGameValue.setText(leagues[league_pos].getLast_game().getCompetitorsString());
        // The next game's text comes from the overload with true, while the visibility check below
        // uses the overload without arguments.
        nextGameValue.setText(leagues[league_pos].getNext_game().getCompetitorsString(true));
        // An empty competitors string hides the label, and a game shows it again. INVISIBLE keeps
        // its space, so the layout does not shift.
        lastGame.setVisibility(leagues[league_pos].getLast_game().getCompetitorsString().equals("") ? View.INVISIBLE : View.VISIBLE);
        nextGame.setVisibility(leagues[league_pos].getNext_game().getCompetitorsString().equals("") ? View.INVISIBLE : View.VISIBLE);
    }
}
