/*
 * Holds one news item's text fields and images behind getters; getImages returns the first image's
 * URL and throws while images is null or empty.
 */
package com.syneren.bboxapp.objects;

public class News {

    public String getImages(){return images[0].getUrl();}
    public String getText(){return Text;}
    public String getTitle(){return title;}
    public String getClub_id(){return club_id;}
    public String getAirtable_id(){return airtable_id;}

    private String airtable_id = "";
    private String club_id = "";
    private String Text = "";
    private String title = "";
    private Image[] images;
}
