/*
 * Holds a player's statistics in one of two forms, chosen by constructor. The no-argument form
 * leaves every field at the "-" placeholder and isLad false. The six-argument form fills the lad_
 * values and league and sets isLad, leaving assists, goals_scored, matches_played and
 * shots_on_target at "-". Callers can test isLad to decide which group of getters holds real
 * values.
 */
package com.beldevik;

import android.graphics.Color;

import com.syneren.bboxapp.objects.Effects;

import java.io.Serializable;

public class PlayerStats implements Serializable {
    private String assists = "-", goals_scored = "-", league = "-", matches_played = "-", shots_on_target = "-";
    private String lad_titles = "-", lad_awards = "-", lad_games = "-", lad_goals = "-", lad_club_color = "-";
    private boolean isLad = false;

    /**
     * Any argument may be null. getColor and getColorInt treat a null colour like a missing one,
     * and the other getters return null as given.
     */
    public PlayerStats(String lad_titles, String lad_awards, String lad_games, String lad_goals, String lad_club_color, String league) {
        this.lad_titles = lad_titles;
        this.lad_awards = lad_awards;
        this.lad_games = lad_games;
        this.lad_goals = lad_goals;
        this.lad_club_color = lad_club_color;
        this.league = league;
        isLad = true;
    }

    public PlayerStats() {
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
        this.lad_club_color = lad_club_color;
    }

    /**
     * Null, "" and the "-" placeholder all count as no colour and give null. Any other value is
     * passed to Effects.getHexColorFromRGB.
     */
    public String getColor() {
        if (lad_club_color != null && !lad_club_color.equals("") && !lad_club_color.equals("-"))
            return Effects.getHexColorFromRGB(lad_club_color);
        else return null;
    }

    public int getColorInt() {
        // The stored value goes through getColor, so both "rgb(r, g, b)" and "#RRGGBB" parse. The
        // missing-value case returns 0, which is fully transparent.
        if (lad_club_color != null && !lad_club_color.equals("") && !lad_club_color.equals("-"))
            return Color.parseColor(getColor());
        else return 0;
    }
}
