/*
 * A club summary card with the logo, the club colour and one league's standings: position, games
 * played, wins/draws/losses, goals for and against, season and year. A shimmer overlay serves as a
 * loading state. setup stores the club and reads the selected league index from a field, so
 * changeLeague can rebind using only a new index. Missing club info or an empty league list stops
 * setup after the logo and colours are applied, and the stat texts keep their old values.
 */
package com.syneren.bboxapp.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.Club;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

public class MyClubMainCardView extends RelativeLayout {

    private TextView year,league,position,playedValue,wdlValue,goalsValue,played,wdl,goals;
    private ImageView img;
    private RelativeLayout background;
    private View separator;
    private ShimmerFrameLayout shimmer_view;
    /**
     * Index into the club's league array; setup resets it to 0 when it is out of range.
     */
    private int league_pos = 0;
    private Club club;
    private Context context;

    public MyClubMainCardView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyClubMainCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyClubMainCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.club_main_card_view, this);

        year = findViewById(R.id.year);
        league = findViewById(R.id.league);
        position = findViewById(R.id.position);
        playedValue = findViewById(R.id.playedValue);
        wdlValue = findViewById(R.id.wdlValue);
        goalsValue = findViewById(R.id.goalsValue);
        img = findViewById(R.id.img);
        background = findViewById(R.id.background);
        played = findViewById(R.id.played);
        wdl = findViewById(R.id.wdl);
        goals = findViewById(R.id.goals);
        separator = findViewById(R.id.separator);
        shimmer_view = findViewById(R.id.shimmer_view);
    }

    /**
     * true makes the shimmer visible and starts it; false stops it and removes it from the layout.
     */
    public void startShimmer(boolean status) {
        if(status) {
            shimmer_view.setVisibility(View.VISIBLE);
            shimmer_view.startShimmer();
        } else {
            shimmer_view.stopShimmer();
            shimmer_view.setVisibility(View.GONE);
        }
    }

    public void setup(Club t) {
        if(t == null) return;
        club = t;
        Glide.with(context).load(t.getLogo()).into(img);
        // An empty colour string keeps the layout's background. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for a format it cannot read.
        if(!t.getColor().equals("")) background.setBackgroundColor(Color.parseColor(t.getColor()));
        // This only switches texts to white; no branch sets another colour, so other clubs keep
        // the layout's colours.
        if(t.isColorBlack()) {
            position.setTextColor(Color.WHITE);
            played.setTextColor(Color.WHITE);
            wdl.setTextColor(Color.WHITE);
            goals.setTextColor(Color.WHITE);
        }
        if(t.getClubInfo() == null) return;
        Club.League[] leagues = t.getClubInfo().getData();
        if(leagues == null || leagues.length == 0) return;
        // Example: league_pos 3 with two leagues falls back to 0, and the field stays 0 for later
        // calls.
        if(league_pos >= leagues.length) league_pos = 0;
        Club.Standings standings = leagues[league_pos].getStandings();
        if(standings.getClub_position() != null) {
            // Position 4 shows as "4º"; a null position hides both the position and its separator.
            String positionStr = standings.getClub_position() + "º";
            position.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            position.setText(positionStr);
        }
        else {
            position.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        // Formats wins, draws and losses as "10 : 4 : 2"; goals below are shown as goals :
        // conceded.
        String wdlStr = standings.getWins()+" : "+ standings.getDraws()+ " : "+standings.getLosses();
        wdlValue.setText( wdlStr);
        playedValue.setText( String.valueOf(standings.getPlayed()));
        String goalsStr = standings.getGoals()+ " : "+ standings.getConceded();
        goalsValue.setText( goalsStr);
        league.setText( standings.getSeason());
        year.setText(standings.getYear());
    }

    /**
     * Reuses the club from the last non-null setup; before any such call the club is null and
     * setup returns at once.
     */
    public void changeLeague(int league_pos) {
        this.league_pos = league_pos;
        setup(club);
    }
}
