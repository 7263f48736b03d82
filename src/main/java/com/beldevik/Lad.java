/*
 * Holds one card's product and player data, with fields that default to empty strings and zeros,
 * plus a nested Images holder for its picture URLs and a LadResponse wrapper for one page of
 * entries. It is Serializable so it can travel in a Bundle, as LadProfileFragment reads it under
 * "LAD". Its display colour is derived in two steps: getColor turns the stored display_color
 * through Effects.getHexColorFromRGB into a colour string, and getColorInt parses that string for
 * view tinting.
 */
package com.beldevik;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syneren.bboxapp.objects.Effects;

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
    private String sku = "";
    private String year = "";
    /**
     * Has no initializer, so getImages returns null unless the data supplies card images.
     */
    private Images card;
    private Player player;
    private int cart_quantity = 0;
    private int page = 0;

    /**
     * Returns null, not an empty string, when display_color is null or empty; callers such as
     * updateMode pass this straight into PlayerStats as the stats colour.
     */
    public String getColor() {
        if (display_color == null || display_color.equals("")) return null;
        return Effects.getHexColorFromRGB(display_color);
    }

    /**
     * 0 is a fully transparent colour int, so a card with no display colour tints its text
     * invisible; Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public int getColorInt() {
        if (getColor() == null || getColor().equals("")) return 0;
        return Color.parseColor(getColor());
    }

    public String getAwards() {
        return awards;
    }

    public String getGoals() {
        return goals;
    }

    public String getGames() {
        return games;
    }

    public String getTitles() {
        return titles;
    }

    public int getCartQuantity() {
        return cart_quantity;
    }

    public void setCartQuantity(int cart_quantity) {
        this.cart_quantity = cart_quantity;
    }

    public void incrementCartQuantity() {
        this.cart_quantity++;
    }

    public int getNumber() {
        return number;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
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
        return player;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public int getPrice_pvp() {
        return price_pvp;
    }

    /**
     * price_pvp is in cents: 1999 gives "19.99€"; String.format uses the default locale, so the
     * separator may print as a comma.
     */
    public String getPrice_pvp_euro() {
        return String.format("%.2f", price_pvp / 100.0) + "\u20ac";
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
        return card;
    }

    public String getClubSportradarId() {
        return sportradar_id;
    }

    /**
     * One page of results: entries holds the cards of page_number, and total_pages and
     * total_entries describe the whole set.
     */
    public static class LadResponse {
        public int total_entries;
        public int page_number;
        public Lad[] entries;
        public int total_pages;
        public int page_size;
    }


    /**
     * getBackgroundURL and getBackground both return the same field, as do getPlayerURL and
     * getPlayer.
     */
    public static class Images implements Serializable {

        private String background = "";
        private String player = "";
        private Bitmap bitmap_background;
        private Bitmap bitmap_player;

        public String getBackgroundURL() {
            return background;
        }

        public String getPlayerURL() {
            return player;
        }

        public String getBackground() {
            return background;
        }

        public String getPlayer() {
            return player;
        }
    }
}
