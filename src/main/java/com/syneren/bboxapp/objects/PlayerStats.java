/*
 * Holds a player's statistics as text, with "-" standing for a missing value. The six-argument
 * constructor fills the lad_ fields and league and sets isLad, so isLad is true only for objects
 * built that way. The stored club colour is converted through Effects into a colour string, and
 * from there into a colour int.
 */
package com.syneren.bboxapp.objects;

import android.graphics.Color;

import java.io.Serializable;

@SuppressWarnings("unused")
public class PlayerStats implements Serializable {
    private String assists = "-";
    private String goals_scored = "-";
    private String league = "-";
    private String matches_played = "-";
    private String shots_on_target = "-";
    private String lad_titles = "-";
    private String lad_awards = "-";
    private String lad_games = "-";
    private String lad_goals = "-";
    private String lad_club_color = "-";
    private boolean isLad=false;

    public PlayerStats() {
    }

    /**
     * assists, goals_scored, matches_played and shots_on_target keep their "-" placeholder in this
     * case.
     */
    public PlayerStats(String titles, String awards, String games, String goals, String club_color, String league) {
        this.lad_titles=titles;
        this.lad_awards=awards;
        this.lad_games=games;
        this.lad_goals=goals;
        this.lad_club_color=club_color;
        this.league=league;
        this.isLad=true;
    }

    public boolean isLad() {
        return isLad;
    }

    public String getAssists() {
        return assists;
    }

    public String getGoals_scored() {
        return goals_scored;
    }

    public String getLeague() {
        return league;
    }

    public String getMatches_played() {
        return matches_played;
    }

    public String getShots_on_target() {
        return shots_on_target;
    }

    public String getLad_titles() {
        return lad_titles;
    }

    public String getLad_awards() {
        return lad_awards;
    }

    public String getLad_games() {
        return lad_games;
    }

    public String getLad_goals() {
        return lad_goals;
    }

    public void setColor(String lad_club_color) {
        this.lad_club_color=lad_club_color;
    }
    /**
     * Null, "" or the "-" default return null without calling Effects.
     */
    public String getColor() {
        if (lad_club_color!=null && !lad_club_color.equals("") && !lad_club_color.equals("-")) {
            return Effects.getHexColorFromRGB(lad_club_color);
        } else {
            return null;
        }
    }

    /**
     * Uses the same guard as getColor, so Color.parseColor never gets a null from it. The fallback
     * 0 is a fully transparent colour int.
     */
    public int getColorInt() {
        if (lad_club_color!=null && !lad_club_color.equals("") && !lad_club_color.equals("-")) {
            return Color.parseColor(getColor());
        } else {
            return 0;
        }
    }
}
