/*
 * Holds a user's account data: profile text, notification flags, tokens and addresses kept as
 * maps. Getters mostly return fields unchanged. getToken picks the first token's hestia_token,
 * getPassword_hash turns an empty string into null, and picture is the only field with a setter.
 */
package com.syneren.bboxapp.objects;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("unused")
public class User implements Serializable {
    /**
     * Text fields start as "" and flags as false, while token, addresses and lads have no default
     * and stay null until assigned.
     */
    private String birth_date = "";
    private boolean club_notification = false;
    private String entity = "";
    private String email = "";
    private String first_name = "";
    private String gender = "";
    private String last_name = "";
    private String parent = "";
    private String locked = "";
    private String login_counter = "";
    private boolean newsletter = false;
    private String newsletter_frequency = "";
    private String password_hash = "";
    private String permission = "";
    private String points = "";
    private String provider = "";
    private Token[] token;
    private String stripe_customer_id = "";
    private String updated_at = "";
    private String picture = "";
    private Map<String, String>[] addresses;
    private String[] lads;

    public User() {
    }

    /**
     * Its fields have no defaults, so each getter returns null unless the value was assigned.
     */
    public class Token implements Serializable {
        String facebook_token;
        String hestia_token;
        String inserted_at;
        String updated_at;
        String user;

        public String getFacebook_token() {
            return facebook_token;
        }

        public String getHestia_token() {
            return hestia_token;
        }

        public String getInserted_at() {
            return inserted_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getUser() {
            return user;
        }
    }

    public String getBirth_date() {
        return birth_date;
    }

    /**
     * An empty string becomes null; null and any non-empty hash are returned as they are.
     */
    public String getPassword_hash() {
        if (password_hash == null || !password_hash.equals("")) {
            return password_hash;
        } else {
            return null;
        }
    }

    public boolean isClub_notification() {
        return club_notification;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getGender() {
        return gender;
    }

    public String getEntity() {
        return entity;
    }


    public String getLast_name() {
        return last_name;
    }

    public String getLocked() {
        return locked;
    }

    public String getLogin_counter() {
        return login_counter;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public String getNewsletter_frequency() {
        return newsletter_frequency;
    }

    public String getPermission() {
        return permission;
    }

    public String getPoints() {
        return points;
    }

    public String getProvider() {
        return provider;
    }

    public String getStripe_customer_id() {
        return stripe_customer_id;
    }

    /**
     * Reads only the first entry in token, so later tokens are ignored. An empty array gives "".
     */
    public String getToken() {
        if (token.length > 0) {
            return token[0].getHestia_token();
        } else {
            return "";
        }
    }

    public Token[] getTokens() {
        return token;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * The only setter, so picture is the one field callers can change after construction.
     */
    public void setPicture(String picture) {
        this.picture=picture;
    }

}
