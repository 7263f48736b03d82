/*
 * Pairs a club id with a color string; both are set once in the constructor, and there are no
 * setters.
 */
package com.syneren.bboxapp.objects;

public class ClubColors {
    String id = "";
    String color = "";

    public ClubColors(String club_id, String color){
        this.color = color;
        id = club_id;
    }

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }
}
