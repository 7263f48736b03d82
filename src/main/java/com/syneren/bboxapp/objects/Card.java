/*
 * Serializable model of one card: its page placement (page name, page number, position and
 * weight), text, type, layout, optional images and a club color. The image getters return only the
 * first element of each array. The color getters turn the stored color string into a hex string
 * and then into an int. getClub_id maps placeholder ids to null. The decoded background bitmap is
 * kept on the object but is left out of serialization.
 */
package com.syneren.bboxapp.objects;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;

public class Card implements Serializable {
    /**
     * String fields start out as empty strings, so until something assigns them, their plain
     * getters return "" rather than null.
     */
    private String airtable_id = "";
    private Image[] background_image;
    private String data = "";
    private String layout_type = "";
    private Image[] main_image;
    private String page_name = "";
    private int page_number = 0;
    private int position = 0;
    private float weight = 0;
    private boolean published = true;
    private String club_id = "";
    private String color = "";
    private String text = "";
    private String type = "";

    /**
     * Being transient, this field is skipped by Java serialization and is null after a Card is
     * deserialized.
     */
    private transient Bitmap background_bitmap;

    public static final String LAYOUT_1 = "layout_1";
    public static final String LAYOUT_2 = "layout_2";
    public static final String LAYOUT_3 = "layout_3";

    public static final String TYPE_NEWS = "NEWS";
    public static final String TYPE_POLL = "POLL";
    public static final String TYPE_EXPERIENCE = "EXPERIENCE";
    public static final String TYPE_STORE = "STORE";
    /**
     * The value of TYPE_CONTENT is "WEB", so compare against the constant rather than its name.
     */
    public static final String TYPE_CONTENT = "WEB";
    public static final String TYPE_STADIUM = "STADIUM";
    public static final String TYPE_STADIUM_LIST = "STADIUM LIST";

    public Card(){}
    /**
     * weight arrives as an int and is widened into the float field.
     */
    public Card(String page_name, int page_number, int position, int weight, String text, String type){
        this.page_name = page_name;
        this.page_number = page_number;
        this.position = position;
        this.weight = weight;
        this.text = text;
        this.type = type;
    }
    public String getClubColor() {
        // A null or empty color yields null here, whereas Club.getColor returns an empty string in
        // the same case.
        if(color != null && !color.equals("")) {
            return Effects.getHexColorFromRGB(color);
        }
        else return null;
    }

    public int getColorInt() {
        // Returns 0 when no color is set, which as an ARGB int is fully transparent black.
        if(color != null && !color.equals("")) {
            return Color.parseColor(getClubColor());
        }
        else return 0;
    }

    public String getClub_id() {
        if(club_id == null) return null;
        // Both "-" and an empty string count as no club, so callers only need a null check.
        if(club_id.equals("-") || club_id.equals("")) return null;
        else return club_id;
    }

    public Bitmap getBackground_bitmap() {
        return background_bitmap;
    }

    public void setBackground_bitmap(Bitmap background_bitmap) {
        this.background_bitmap = background_bitmap;
    }

    public String getAirtable_id() {
        return airtable_id;
    }

    public Image getBackground_image() {
        // Only the first image of the array is used; a null or empty array gives null.
        if(background_image == null || background_image.length < 1) return null;
        else return background_image[0];
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public Image getMain_image() {
        if(main_image == null || main_image.length < 1) return null;
        else return main_image[0];
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public int getPage_number() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
