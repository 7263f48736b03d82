/*
 * Holds one product record: catalogue fields such as EAN, SKU, prices and player data, plus a
 * nested pair of image URLs. Three more fields are set only through setters or the constructor:
 * the cart count, the dummy flag and the page. The colour and price getters turn raw fields into
 * display values.
 */
package com.syneren.bboxapp.objects;

import android.graphics.Color;

import java.io.Serializable;

public class Lad implements Serializable {

    private String brand = "";
    private String display_color = "";
    private String awards = "";
    private String goals = "";
    private String games = "";
    private String titles = "";
    private long ean = 0;
    private String edition = "";
    private String launch_date = "";
    private String league = "";
    private int number = 0;
    private String player_name = "";
    private int price_pvp = 0;
    private int partner_price = 0;
    private String sportradar_id = "";
    private String quantity = "";
    private Player player;
    private String sku = "";
    private String year = "";
    private Images card;

    /**
     * Not derived from any other field; it changes only through setCartQuantity and
     * incrementCartQuantity.
     */
    private int cart_quantity = 0;

    /**
     * Set only by the Lad(boolean) constructor.
     */
    private boolean dummy = false;
    private int page = 0;

    /**
     * Returns null for a null or empty display_color, and otherwise whatever
     * Effects.getHexColorFromRGB makes of it.
     */
    public String getColor() {
        if (display_color==null || display_color.equals("")) {
            return null;
        } else {
            return Effects.getHexColorFromRGB(display_color);
        }
    }

    /**
     * Yields 0 when getColor gives null or empty. Otherwise it uses Color.parseColor, which throws
     * IllegalArgumentException if the converted string is not a colour it accepts. getColor runs
     * up to three times per call.
     */
    public int getColorInt() {
        if (getColor()==null || getColor().equals(""))
            return 0;
        else
            return Color.parseColor(this.getColor());
    }

    public String getAwards() {
        return this.awards;
    }

    public String getGoals() {
        return this.goals;
    }

    public String getGames() {
        return this.games;
    }

    public String getTitles() {
        return this.titles;
    }

    public int getCartQuantity() {
        return this.cart_quantity;
    }

    public void setCartQuantity(int quantity) {
        this.cart_quantity = quantity;
    }

    public void incrementCartQuantity() {
        this.cart_quantity = this.cart_quantity + 1;
    }

    public int getNumber() {
        return this.number;
    }

    public int getPage(){
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isDummy(){
        return this.dummy;
    }

    public Lad() {
    }

    public Lad(boolean dummy) {
        this.dummy = dummy;
    }

    public long getEan() {
        return ean;
    }

    public String getBrand() {
        return brand;
    }

    public String getEdition() {
        return edition;
    }

    public String getLaunch_date() {
        return launch_date;
    }

    public String getLeague() {
        return league;
    }

    public Player getPlayer() {
        return this.player;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public int getPrice_pvp() {
        return price_pvp;
    }

    /**
     * Treats price_pvp as cents, so 1299 becomes 12.99 followed by the euro sign. String.format
     * uses the default locale, so the separator may be a comma, as in 12,99€.
     */
    public String getPrice_pvp_euro() {
        return String.format("%.2f", ((double) price_pvp)/100) + "€";
    }

    public int getPartner_price() {
        return partner_price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSku() {
        return sku;
    }

    public String getYear() {
        return year;
    }

    public Images getImages() {
        return this.card;
    }

    public String getClubSportradarId() {
        return this.sportradar_id;
    }

    /**
     * background and player default to empty strings. The URL-suffixed getters and the plain
     * getters return the same two fields.
     */
    public class Images implements Serializable {
        private String background = "";
        private String player = "";

        public String getBackgroundURL() {
            return this.background;
        }

        public String getPlayerURL() {
            return this.player;
        }

        public String getBackground() {
            return this.background;
        }

        public String getPlayer() {
            return this.player;
        }
    }
}
