/*
 * Holds one player's profile as strings, arrays of nested record types and an optional in-memory
 * image, with getters that turn some raw values into display-ready ones. Most string fields start
 * as empty strings, while number, total_games and total_goals start as "00", "0" and "0", so a
 * getter returns a default rather than null when a value was never set. The array and Honours
 * fields have no initial value and stay null until filled. A few getters normalise on read:
 * position is cut to its first word and mapped to a rank, HTML text becomes styled text, and
 * number and total_goals fall back to zero forms.
 */
package com.beldevik;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;

import java.io.Serializable;

public class Player implements Serializable {
    private String agent = "", biography = "", born_date = "", born_place = "",
            caps = "", club = "", contract = "", description = "", entity = "",
            family = "", full_name = "", height = "", inserted_at = "",
            name = "", nationality = "", number = "00", official_site = "",
            other_connections = "", other_nationality = "", player = "",
            picture = "", preferred_foot = "", senior_since = "",
            sportradar_id = "", slug = "", status = "", total_games = "0", total_goals = "0",
            updated_at = "", weight = "", player_id = "", player_website = "", player_connections = "",
            club_id = "", dual_nationality = "", contact = "";
    /**
     * Honours and the other nested record types are inner, not static, classes, so each instance
     * holds a reference to the Player that created it, and serializing one also serializes that
     * Player.
     */
    private Honours club_seniors, club_youth_honours, national_team_seniors, national_team_youth_honours, total_seniors;
    private String[] social_media;
    private String[] position;
    private Summary[] summary;
    private Awards[] awards, player_awards;
    private CareerStats[] career_stats;
    private Editions[] editions, player_editions;
    private Titles[] titles, player_titles;
    /**
     * Only setPage changes this after construction, and getPage is the only reader in this class.
     */
    private int page = 0;
    /**
     * Transient, so the bitmap is dropped when a Player is serialized and reads back as null until
     * setLoadedImage is called again.
     */
    private transient Bitmap picture_bitmap;

    public Player() {
        page = 0;
    }

    /**
     * Only the first array entry counts, and it is cut at its first space, so "Forward Left" gives
     * "Forward"; a null or empty array gives "".
     */
    public String getPosition() {
        if (position != null && position.length > 0) {
            int index = position[0].indexOf(' ');//Removes everything from first space in order to have just the first word in the array
            if (index > -1) {
                return position[0].substring(0, index).trim();
            } else {
                return position[0];
            }
        } else {
            return "";
        }
    }

    public String getSportradar_id() {
        return sportradar_id;
    }

    public String getEntity() {
        return entity;
    }

    /**
     * Maps the first word of the position to a rank, ignoring case: Goalkeeper 1, Defender 2,
     * Midfielder 3, Forward 4. Any other word, including the empty result for a missing position,
     * gives 5.
     */
    public int getPositionInt() {
        if (getPosition().equalsIgnoreCase("Forward"))
            return 4;
        else if (getPosition().equalsIgnoreCase("Midfielder"))
            return 3;
        else if (getPosition().equalsIgnoreCase("Defender"))
            return 2;
        else if (getPosition().equalsIgnoreCase("Goalkeeper"))
            return 1;
        else
            return 5;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public Honours getNational_team_youth_honours() {
        return national_team_youth_honours;
    }

    public Honours getClub_youth_honours() {
        return club_youth_honours;
    }

    public Honours getClub_seniors() {
        return club_seniors;
    }

    public Honours getNational_team_seniors() {
        return national_team_seniors;
    }

    public Awards[] getPlayer_awards() {
        return player_awards;
    }

    public String getPlayer_website() {
        return player_website;
    }

    public String getPlayer_connections() {
        return player_connections;
    }

    public String getClub_id() {
        return club_id;
    }

    public Editions[] getPlayer_editions() {
        return player_editions;
    }

    public Titles[] getPlayer_titles() {
        return player_titles;
    }

    public String getDual_nationality() {
        return dual_nationality;
    }

    public String getContact() {
        return contact;
    }

    public Honours getTotal_seniors() {
        return total_seniors;
    }

    public String getPlayer_name() {
        return player;
    }

    public CareerStats[] getCareer_stats() {
        return career_stats;
    }

    public int getPage() {
        return page;
    }

    /**
     * Parses the stored text as HTML so tags become spans. API 24 and later use the compact mode
     * flag, and older versions use the one-argument overload. A null or empty biography gives ""
     * without parsing.
     */
    public CharSequence getBiography() {
        if (biography != null && !biography.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(biography, Html.FROM_HTML_MODE_COMPACT);
            }
            return Html.fromHtml(biography);
        } else
            return "";

    }

    /**
     * Same HTML handling as getBiography, applied to the description field.
     */
    public CharSequence getDescription() {
        if (description != null && !description.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
            } else
                return Html.fromHtml(description);
        } else return "";
    }

    public String getAgent() {
        return agent;
    }

    public Awards[] getAwards() {
        return awards;
    }

    public String getBorn_date() {
        return born_date;
    }

    public String getBorn_place() {
        return born_place;
    }

    public String getCaps() {
        return caps;
    }

    public String getContract() {
        return contract;
    }

    public String getClub() {
        return club;
    }

    public Editions[] getEditions() {
        return editions;
    }

    public String getFamily() {
        return family;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getHeight() {
        return height;
    }

    public String getInserted_at() {
        return inserted_at;
    }

    public String getName() {
        return name;
    }

    public String getNationality() {
        return nationality;
    }

    /**
     * Only null and exactly "0" become "00". Any other value, including "", is returned as stored.
     */
    public String getNumber() {
        if (number != null && !number.equals("0"))
            return number;
        else return "00";
    }

    /**
     * Uses the same null and "0" test as getNumber but returns 0 for them. The default "00" parses
     * to 0, and "7" gives 7. A value that is not a whole number, such as "", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getNumberInt() {
        if (number != null && !number.equals("0"))
            return Integer.parseInt(number);
        else return 0;
    }

    public String getOfficial_site() {
        return official_site;
    }

    public String getOther_connections() {
        return other_connections;
    }

    public String getOther_nationality() {
        return other_nationality;
    }

    /**
     * Builds the image address from the club_id argument and this player's player_id. The picture
     * field is not read.
     */
    public String getPicture(String club_id) {
        return "https://cdn.media.example/players/" + club_id + "/" + player_id + ".png";
    }

    public String getPreferred_foot() {
        return preferred_foot;
    }

    public String getSenior_since() {
        return senior_since;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * True only for "active" in any letter case. The default "" gives false.
     */
    public boolean getStatus() {
        return status.equalsIgnoreCase("active");
    }

    public Summary[] getSummary() {
        return summary;
    }

    public Titles[] getTitles() {
        return titles;
    }

    public String getTotal_games() {
        return total_games;
    }

    /**
     * A null or empty value reads as "0", so callers always get a number-like string even when the
     * count was never set.
     */
    public String getTotal_goals() {
        if (total_goals != null && !total_goals.equals(""))
            return total_goals;
        else return "0";
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getWeight() {
        return weight;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * One row of summary figures, kept as strings exactly as received; each field starts as "".
     */
    public class Summary implements Serializable {
        String goals_scored = "", league_name = "", matches = "", minutes = "";

        public String getGoals_scored() {
            return goals_scored;
        }

        public String getLeague_name() {
            return league_name;
        }

        public String getMatches() {
            return matches;
        }

        public String getMinutes() {
            return minutes;
        }
    }

    public class Awards implements Serializable {
        String competition = "", quantity = "";

        public String getCompetition() {
            return competition;
        }

        public String getQuantity() {
            return quantity;
        }
    }

    public class Titles implements Serializable {
        String competition = "", quantity = "";

        public String getCompetition() {
            return competition;
        }

        public String getQuantity() {
            return quantity;
        }
    }

    public class Editions implements Serializable {
        String competition = "", goals = "", matches = "";

        public String getCompetition() {
            return competition;
        }

        public String getGoals() {
            return goals;
        }

        public String getMatches() {
            return matches;
        }
    }

    /**
     * One row of career figures, with club_id naming the club for that row separately from the
     * player's own club_id.
     */
    public class CareerStats implements Serializable {
        private String season = "", games = "", goals_scored = "", club = "", club_id = "";

        public String getClub() {
            return club;
        }

        public String getClub_id() {
            return club_id;
        }

        public String getGames() {
            return games;
        }

        public String getGoals_scored() {
            return goals_scored;
        }

        public String getSeason() {
            return season;
        }
    }

    public class Honours implements Serializable {
        private String goals_scored = "", games = "";

        public String getGames() {
            return games;
        }

        public String getGoals_scored() {
            return goals_scored;
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Runtime only: the bitmap is not part of the serialized state (see picture_bitmap).
     */
    public void setLoadedImage(Bitmap loadedImage) {
        picture_bitmap = loadedImage;
    }

    public Bitmap getLoadedImage() {
        return picture_bitmap;
    }
}
