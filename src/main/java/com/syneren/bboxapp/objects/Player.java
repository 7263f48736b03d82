/*
 * Holds one player's profile: mostly text fields, a shirt number, a position list, and arrays of
 * per-season career stats, competition editions, awards and titles kept in inner classes. Most
 * getters return their field unchanged. A few derive display values: the position is cut to its
 * first word and ranked as a number, a zero shirt number becomes "00", biography and description
 * HTML become styled text, and the picture URL is built from the current club in AppManager plus
 * player_id. The Bitmap is attached separately after construction and is transient, so
 * serialization leaves it out.
 */
package com.syneren.bboxapp.objects;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;

import com.syneren.bboxapp.managers.AppManager;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Player implements Serializable {
    /**
     * Text fields start as empty strings, so their getters return "" rather than null when a value
     * was never filled in. Array fields and the five Honours fields have no default and stay null
     * until assigned.
     */
    private Summary[] summary;
    private String agent = "";
    private String biography = "";
    private String born_date = "";
    private String born_place = "";
    private String caps = "";
    private String club = "";
    private String contract = "";
    private String description = "";
    private String entity = "";
    private String family = "";
    private String full_name = "";
    private String height = "";
    private String inserted_at = "";
    private String name = "";
    private String nationality = "";
    /**
     * Starts at "00", the same value getNumber shows for "0" or null; getNumberInt parses this
     * default to 0.
     */
    private String number = "00";
    private String official_site = "";
    private String other_connections = "";
    private String other_nationality = "";
    private String player = "";
    private String picture = "";
    private transient Bitmap picture_bitmap;
    /**
     * Only the first element is read, by getPosition; later entries are kept but never used here.
     */
    private String[] position;
    private String preferred_foot = "";
    private String senior_since = "";
    private String sportradar_id = "";
    private String[] social_media;
    private String slug = "";
    private String status = "";
    private String total_games = "0";
    private String total_goals = "0";
    private String updated_at = "";
    private String weight = "";
    private Editions[] editions;
    private CareerStats[] career_stats;
    private String player_id = "";
    private String player_website = "";
    private String player_connections = "";
    private String club_id = "";
    private Awards[] player_awards;
    private Titles[] player_titles;
    private Editions[] player_editions;
    private String dual_nationality = "";
    private String contact = "";
    /**
     * Five groups share one shape, games plus goals_scored, each as text.
     */
    private Honours total_seniors, club_seniors, national_team_seniors,
            club_youth_honours, national_team_youth_honours;
    private Awards[] awards;
    private Titles[] titles;
    /**
     * Defaults to 0 and changes only through setPage.
     */
    private int page = 0;

    public Player() {
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing Player, and
     * serializing it also serializes that Player. The other inner classes below work the same way.
     */
    public class CareerStats implements Serializable {
        private String club = "";
        private String club_id = "";
        private String games = "";
        private String goals_scored = "";
        private String season = "";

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

    /**
     * Returns the text of the first position entry up to its first space. For example, "Midfielder
     * Central" has its space at index 10 and gives "Midfielder". An entry with no space is
     * returned whole, and a null or empty array gives "".
     */
    public String getPosition() {
        if (position != null && position.length > 0) {
            final int indexOfPosition = position[0].indexOf(' ');
            if (indexOfPosition > -1) {
                return position[0].substring(0, indexOfPosition).trim();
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
     * Compares the first word of the position without regard to case: Goalkeeper 1, Defender 2,
     * Midfielder 3, Forward 4. Anything else, including an empty position, gives 5. getPosition is
     * recomputed for each comparison.
     */
    public int getPositionInt() {
        if (getPosition().equalsIgnoreCase("Forward")) {
            return 4;
        } else if (getPosition().equalsIgnoreCase("Midfielder")) {
            return 3;
        } else if (getPosition().equalsIgnoreCase("Defender")) {
            return 2;
        } else if (getPosition().equalsIgnoreCase("Goalkeeper")) {
            return 1;
        } else return 5;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public class Honours implements Serializable {
        private String games = "";
        private String goals_scored = "";

        public String getGames() {
            return games;
        }

        public String getGoals_scored() {
            return goals_scored;
        }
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

    public class Awards implements Serializable {
        String competition = "";
        String quantity = "";

        public String getCompetition() {
            return competition;
        }

        public String getQuantity() {
            return quantity;
        }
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

    public class Editions implements Serializable {
        String competition = "";
        String goals = "";
        String matches = "";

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

    public Editions[] getPlayer_editions() {
        return player_editions;
    }

    public class Titles implements Serializable {
        String competition = "";
        String quantity = "";

        public String getCompetition() {
            return competition;
        }

        public String getQuantity() {
            return quantity;
        }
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

    /**
     * Reads the player field. name and full_name are separate fields with their own getters.
     */
    public String getPlayer_name() {
        return player;
    }

    public CareerStats[] getCareer_stats() {
        return career_stats;
    }

    public int getPage() {
        return page;
    }

    public class Summary implements Serializable {
        String goals_scored = "";
        String league_name = "";
        String matches = "";
        String minutes = "";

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

    /**
     * Null or empty text returns "" without parsing. From API 24 (N) the compact HTML mode is
     * used; older devices use the single-argument fromHtml.
     */
    public CharSequence getBiography() {
        if (biography == null || biography.equals("")) {
            return "";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(biography, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(biography);
        }
    }
    /**
     * Handled the same way as getBiography, but reads description.
     */
    public CharSequence getDescription() {
        if (description == null || description.equals("")) {
            return "";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(description);
        }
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
     * Only the exact string "0" and null are replaced, so "00" or " 0" pass through unchanged.
     */
    public String getNumber() {
        if (number != null && !number.equals("0"))
            return number;
        else
            return "00";
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a plain integer. The
     * default "00" parses to 0.
     */
    public int getNumberInt() {
        if (number != null && !number.equals("0"))
            return Integer.parseInt(number);
        else
            return 0;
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
     * Does not read the picture field. It always builds a PNG URL from the club id of AppManager's
     * current club and this player's player_id, so a player whose player_id is still empty gives a
     * path ending in "/.png".
     */
    public String getPicture() {
        return "https://cdn.app.example/players/" + AppManager.getInstance().getMyClub().getClub_id() + "/" + player_id + ".png";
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
     * True only when status equals "active" in any letter case; any other text gives false.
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
     * Null or empty becomes "0". getTotal_games, by contrast, returns its field unchanged.
     */
    public String getTotal_goals() {
        if (total_goals != null && !total_goals.equals(""))
            return total_goals;
        else
            return "0";
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Stores the value exactly as given; "0" or null is shown as "00" only later, by getNumber.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public void setPage(int page) {
        this.page = page;
    }
    /**
     * picture_bitmap is only set here, so getLoadedImage returns null until this is called. It is
     * not serialized, so a copy read back from a bundle has none.
     */
    public void setLoadedImage(Bitmap bmPlayer) {
        this.picture_bitmap=bmPlayer;
    }

    public Bitmap getLoadedImage() {
        return this.picture_bitmap;
    }
}
