/*
 * Describes a stadium with text fields, an image group taken from Club, and a club colour stored
 * as text. Colour getters hand that text to Effects for a colour string, a colour int or a black
 * check. getColor(int) reads one numeric channel from it directly.
 */
package com.syneren.bboxapp.objects;

import android.graphics.Color;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Stadium implements Serializable {
    private String biography = "";
    private String capacity = "";
    private String city = "";
    private String club_id = "";
    private String country = "";
    private String description = "";
    private String founding_year = "";
    private String id = "";
    private String inserted_at = "";
    private String name = "";
    private String team = "";
    private String updated_at = "";
    private Club.StadiumImages stadium_image;
    private String color = "";

    private int page = 0;

    public Stadium(){

    }

    /**
     * Fills only display fields. city, country, id, inserted_at and updated_at keep their empty
     * defaults.
     */
    public Stadium(String name, String founding_year, String description, String capacity,
                   String biography, String team, Club.StadiumImages stadium_image, String color, String club_id) {
        this.name = name;
        this.founding_year = founding_year;
        this.description = description;
        this.capacity = capacity;
        this.biography = biography;
        this.team = team;
        this.stadium_image = stadium_image;
        this.color = color;
        this.club_id = club_id;
    }

    /**
     * Passes the raw colour text to Effects with no empty check, unlike getColor(int).
     */
    public String getColor() {
        return Effects.getHexColorFromRGB(color);
    }
    /**
     * Color.parseColor throws IllegalArgumentException if the string from getColor is not a colour
     * it recognises.
     */
    public int getColorInt() {
        return Color.parseColor(getColor());
    }
    public boolean isColorBlack() {
        return Effects.isColorBlack(color);
    }
    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page=page;
    }
    public String getBiography() {
        return biography;
    }
    public String getCapacity() {
        return capacity;
    }
    public String getCity() {
        return city;
    }
    public String getClub_id() {
        return club_id;
    }
    public String getCountry() {
        return country;
    }
    public String getDescription() {
        return description;
    }
    public String getFounding_year() {
        return founding_year;
    }
    public String getId() {
        return id;
    }
    public String getInserted_at() {
        return inserted_at;
    }
    public String getName() {
        return name;
    }
    public String getTeam() {
        return team;
    }
    public String getUpdated_at() {
        return updated_at;
    }
    public Club.StadiumImages getStadiumImages() {
        return stadium_image;
    }

    /**
     * Returns channel 0, 1 or 2 of the stored colour, or 0 for an empty colour, any other index or
     * any parse failure. For example, "rgb(12, 34, 56)" becomes "rgb(12. 34. 56)", then
     * "12.34.56", and channel 1 gives 34.
     */
    public int getColor(int rgb) {
        if (color!=null && !color.equals("")) {
            String[] RGB;
            try {
                // Commas are turned into dots first so the strip keeps them as separators while
                // removing letters, spaces and brackets.
                RGB = color.replace(",", ".").replaceAll("[^\\d.]", "").split("\\.");
                // With fewer than three numbers, a higher index throws and the catch returns 0.
                if (rgb == 0) return Integer.parseInt(RGB[0]);
                else if (rgb == 1) return Integer.parseInt(RGB[1]);
                else if (rgb == 2) return Integer.parseInt(RGB[2]);
            } catch (Exception ignored) {}
        }
        return 0;
    }
}
