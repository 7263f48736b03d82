/*
 * Serializable club model that holds profile strings, stadium fields, squad, titles and
 * competitions. Inner types cover stadium images, league standings, fixtures and per-league info.
 * The stadium fields are stored flat on the club and are gathered into a new Stadium object when
 * one is requested. Fixture data is reached through ClubInfo, whose leagues each hold a last and
 * next Competition plus standings; ClubInfo.getData orders the leagues by days until the next
 * game, computed from Competition dates. The color is kept as one raw string and converted on
 * read, either to hex through Effects or to single numeric components.
 */
package com.syneren.bboxapp.objects;

import android.graphics.Color;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class Club implements Serializable {
    private String sportradar_id = "";
    private String address = "";
    private String association = "";
    private String capacity = "";
    private String chairman = "";
    private String city = "";
    private String city_town = "";
    private String id = "";
    private String entity = "";
    private String color = "";
    private String country = "";
    private String founding_clubs = "";
    private String founding_year = "";
    private String historical_evolution = "";
    private String inserted_at = "";
    private String kit = "";
    private String logo = "";
    private String merges = "";
    private String name = "";
    private String numfpf= "";
    private String official_anthem  = "";
    private String official_site = "";
    private String old_name= "";
    private String rankings = "";
    private String short_name= "";
    private String stadium_biography = "";
    private String stadium_description = "";
    private String stadium_founding_year = "";
    private String stadium_name = "";
    private String updated_at = "";

    private String[] nicknames;
    private String[] other_connections;
    private String[] sponsor;
    private StadiumImages stadium_image;
    private Competitions[] competitions;
    private Player.Titles[] titles;
    private Player[] squad;
    private ClubInfo clubInfo;

    public String getSportradar_id() {
        return sportradar_id;
    }

    public String getColor() {
        // Returns an empty string, not null, when no color is set; getColorInt relies on this to
        // return 0.
        if(color != null && !color.equals("")) {
            return Effects.getHexColorFromRGB(color);
        }
        else return "";
    }

    public int getColorInt() {
        // getColor runs twice here, and the hex conversion is redone each time.
        if(getColor() != null && !getColor().equals("")) {
            return Color.parseColor(getColor());
        }
        else return 0;
    }

    public boolean isColorBlack(){
        // Passes the raw stored color, not the hex form that getColor returns.
        return Effects.isColorBlack(color);
    }

    public String getAddress() {
        return address;
    }

    public String getAssociation() {
        return association;
    }

    public String getChairman() {
        return chairman;
    }

    public String getCity() {
        return city;
    }

    public String getStadium_description() {
        return stadium_description;
    }

    public String getCity_town() {
        return city_town;
    }

    public String getClub_id() {
        // When id is empty, the entity field is used as the club id instead.
        if(id.equals("")) return entity;
        else return id;
    }

    public Competitions[] getCompetitions() {
        return competitions;
    }

    public String getCountry() {
        return country;
    }

    public String getFounding_clubs() {
        return founding_clubs;
    }

    public String getFounding_year() {
        return founding_year;
    }

    public String getHistorical_evolution() {
        return historical_evolution;
    }

    public String getInserted_at() {
        return inserted_at;
    }

    public String getKit() {
        return kit;
    }

    public String getLogo() {
        return logo;
    }

    public String getMerges() {
        return merges;
    }

    public String getName() {
        return name;
    }

    public String[] getNicknames() {
        return nicknames;
    }

    public String getNumfpf() {
        return numfpf;
    }

    public String getOfficial_anthem() {
        return official_anthem;
    }

    public String getOfficial_site() {
        return official_site;
    }

    public String getOld_name() {
        return old_name;
    }

    public String[] getOther_connections() {
        return other_connections;
    }

    public String getRankings() {
        return rankings;
    }

    public String getShort_name() {
        return short_name;
    }

    public String[] getSponsor() {
        return sponsor;
    }

    public Player[] getSquad() {
        return squad;
    }

    public Player.Titles[] getTitles() {
        return titles;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public StadiumImages getStadium_image() {
        return stadium_image;
    }

    public Stadium getStadium(){
        // Returns null when there is no stadium name; otherwise each call builds a new Stadium
        // from the stadium fields, capacity, club name, images, raw color and entity.
        if(stadium_name == null || stadium_name.equals("")) return null;
        return new Stadium(stadium_name,
            stadium_founding_year,
            stadium_description,capacity, stadium_biography, name, stadium_image, color, entity);
    }

    public void setStadiumImages(){

    }
    public void setClubData(ClubInfo clubInfo){
        this.clubInfo = clubInfo;
    }
    public ClubInfo getClubInfo() {
        return clubInfo;
    }

    // Returns one RGB component (0 = red, 1 = green, 2 = blue) parsed from the color string
    public int getColor(int rgb){
        // Commas become dots, every character other than digits and dots is removed, and the rest
        // is split on dots; for example "12, 34, 56" becomes "12.34.56", and rgb 1 gives 34. A
        // missing part or an unparseable number is caught and gives 0, as does any rgb other than
        // 0, 1 or 2.
        if(color != null && !color.equals("")) {
            try {
                String[] parts = color.replace(",", ".").replaceAll("[^\\d.]", "").split("\\.");
                if(rgb == 0) return Integer.parseInt(parts[0]);
                if(rgb == 1) return Integer.parseInt(parts[1]);
                if(rgb == 2) return Integer.parseInt(parts[2]);
            }
            catch (Exception e){
                // malformed color, fall back to 0
            }
        }
        return 0;
    }


    /**
     * Unlike the other inner types, this one is not Serializable.
     */
    public class ClubNames{
        private String name = "";

        public String getName() {
            return name;
        }
    }
    public class Competitions implements Serializable {
        private String name = "";
        private String position = "";

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }
    }
    /**
     * Both getters map a null value to an empty string.
     */
    public class StadiumImages implements Serializable {
        private String card = "";
        private String fullscreen = "";

        public String getCard() {
            if(card == null) return  "";
            else return card;
        }

        public String getFullscreen() {
            if(fullscreen == null) return "";
            else return fullscreen;
        }
    }
    public class Standings implements Serializable {
        private String losses = "";
        private String draws = "";
        private String wins = "";
        private String conceded = "";
        private String goals = "";
        private String played = "";
        private String rank = "";
        private String season = "";
        private String year = "";

        public String getClub_position() {
            // A null, empty or "-" rank all mean no position and yield null.
            if(rank == null || rank.isEmpty() || rank.equals("-")) return null;
            else return rank;
        }

        public String getLosses() {
            // Each count getter returns "-" for a null value but passes an empty string through
            // unchanged.
            if(losses == null) return  "-";
            else return losses;
        }

        public String getDraws() {
            if(draws == null) return  "-";
            else return draws;
        }

        public String getWins() {
            if(wins == null) return  "-";
            else return wins;
        }

        public String getConceded() {
            if(conceded == null) return  "-";
            else return conceded;
        }

        public String getGoals() {
            if(goals == null) return  "-";
            else return goals;
        }

        public String getPlayed() {
            if(played == null) return  "-";
            else return played;
        }

        public String getSeason() {
            return season;
        }

        public String getYear() {
            return year;
        }
    }
    public class Competitors implements Serializable {
        private String score = "";
        private String name = "";
        private String qualifier = "";

        public String getQualifier() {
            return qualifier;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }
    }
    public class Competition implements Serializable {
        private String date = "";
        private Competitors[] competitors;

        public Competitors[] getCompetitors() {
            return competitors;
        }
        public Date getDate() {
            // The trailing Z is quoted in the pattern, so it is matched as plain text and the time
            // is read in the default time zone; a parse failure is printed and yields null.
            if(date == null || date.isEmpty()) return null;
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(date);
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }

        }
        public String getDateString(){
            try {
                // Reformats the timestamp as full month name, day and 24-hour time in the default
                // locale; a missing or unparseable date gives an empty string.
                if(date == null || date.isEmpty()) return "";
                Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(date);
                return new SimpleDateFormat("MMMM dd, HH:mm").format(d);
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";

        }
        public String getCompetitorsString(){
            return getCompetitorsString(false);
        }
        /**
         * Every competitor is scanned, so if several share a qualifier the last one wins. A side
         * with no match stays empty, giving text like " X Name". When date is true, the formatted
         * date is appended after a space.
         */
        public String getCompetitorsString(boolean date){
            if(competitors == null) return "";
            String home = "", away = "";
            for(Competitors c: competitors){
                if(c.qualifier.equals("home"))home = c.name;
                if(c.qualifier.equals("away"))away = c.name;
            }
            if(date) return home + " X "+ away + " "+getDateString();
            else return home + " X "+ away;
        }
        public String getHomeScore(){
            // Returns "X" when there are no competitors and "-" when none is marked home;
            // otherwise it returns the score of the first home entry.
            if(competitors == null) return "X";
            for(Competitors c: competitors){
                if(c.qualifier.equals("home"))return c.score;
            }
            return "-";
        }
        public String getAwayScore(){
            // Follows the same rules as getHomeScore, for the away side.
            if(competitors == null) return "X";
            for(Competitors c: competitors){
                if(c.qualifier.equals("away"))return c.score;
            }
            return "-";
        }
    }
    public class League  implements  Comparable<League>, Serializable {
        private Competition last;
        private Competition next;
        private Standings standings;

        public Competition getLast_game() {
            return last;
        }

        public Competition getNext_game() {
            return next;
        }

        public Standings getStandings() {
            return standings;
        }

        public long getTimeLeft(){
            // With no next game or no parsable date, the count is 9999, so such leagues sort after
            // any with a smaller count. Otherwise today and the game date are both reduced to day
            // strings first, so the time of day does not affect the count.
            if(next == null || next.getDate() == null) return 9999;
            return Effects.getDaysBetweenDates(new SimpleDateFormat("dd MM yyyy").format(
                    Calendar.getInstance().getTime()), new SimpleDateFormat("dd MM yyyy").format(next.getDate()));
        }

        /**
         * Orders leagues by ascending getTimeLeft, so the soonest next game comes first; each
         * comparison recomputes both values, parsing the dates again.
         */
        @Override
        public int compareTo(Club.League other) {

            if(getTimeLeft() > other.getTimeLeft()) return 1;
            else if (getTimeLeft() == other.getTimeLeft()) return 0;
            else return -1;
        }
    }
    public class ClubInfo implements Serializable {
        private League[] data;
        public League[] getData(){
            // Each call sorts the stored array in place and returns a sorted copy; a null array
            // gives null.
            if(data == null) return null;
            else return sort(data);
        }

        public  League[] sort(League[] array) {
            // Arrays.asList writes through to the given array, so Collections.sort reorders that
            // array itself, and toArray then copies the result into a new League array.
            java.util.List l = Arrays.asList(array);
            Collections.sort(l);
            return (League[]) l.toArray(new League[0]);
        }
    }
}
