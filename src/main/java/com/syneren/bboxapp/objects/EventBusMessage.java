/*
 * Carries one event-bus notification: a string code, taken from the constants below, plus an
 * optional payload. Each constructor sets the code and one or two payload fields, and every other
 * field keeps its default. A receiver therefore checks getMessage against a constant and then
 * reads only the getter that matches the constructor the sender used. The Retrofit response is
 * stored untyped, so the receiver must cast it back.
 */
package com.syneren.bboxapp.objects;

import androidx.fragment.app.Fragment;

import retrofit2.Response;

public class EventBusMessage {

    /**
     * Each code's value equals its name, and receivers match on the string, so a new code needs a
     * value distinct from every existing one.
     */
    public static final String SIGN_IN_OK = "SIGN_IN_OK";
    public static final String SIGN_IN_FAILURE = "SIGN_IN_FAILURE";
    public static final String ACCOUNT_CREATED_OK = "ACCOUNT_CREATED_OK";
    public static final String ACCOUNT_CREATED_FAILURE = "ACCOUNT_CREATED_FAILURE";
    public static final String PROFILE_EDIT_OK = "PROFILE_EDIT_OK";
    public static final String PROFILE_EDIT_FAILURE = "PROFILE_EDIT_FAILURE";

    public static final String FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
    public static final String FACEBOOK_NEW_ACCOUNT = "FACEBOOK_NEW_ACCOUNT";

    public static final String FACEBOOK_FAILURE = "FACEBOOK_FAILURE";

    public static final String NO_CLUB = "NO_CLUB";

    public static final String MY_CLUBS_LOADED = "MY_CLUBS_LOADED";

    public static final String CLUBS_LOADED_OK = "CLUBS_LOADED_OK";
    public static final String CLUBS_LOADED_FAILED = "CLUBS_LOADED_FAILED";

    public static final String CLUB_INFO_LOADED = "CLUB_INFO_LOADED";
    public static final String LADS_LOADED = "LADS_LOADED";
    public static final String CARDS_LOADED = "CARDS_LOADED";
    public static final String STADIUMS_LOADED = "STADIUMS_LOADED";
    public static final String MY_FEED_UPDATED = "MY_FEED_UPDATED";
    public static final String POLL_RESULT = "POLL_RESULT";

    public static final String ADD_VOTE = "ADD_VOTE";
    public static final String NOT_VOTED = "NOT_VOTED";

    public static final String NEWS_LOADED = "NEWS_LOADED";
    public static final String DATA_LOADED = "DATA_LOADED";

    public static final String MY_FEED_LOADED = "MY_FEED_LOADED";
    public static final String POLLS_LOADED = "POLLS_LOADED";

    public static final String MY_LADS_LOADED = "MY_LADS_LOADED";

    public static final String PASSWORD_EDITED = "PASSWORD_EDITED";
    public static final String PICTURE_EDITED = "PICTURE_EDITED";

    public static final String PLAYER_STATS = "PLAYER_STATS";
    public static final String PLAYER_PROFILE_RESET = "PLAYER_PROFILE_RESET";

    public static final String MY_CLUB_ADDED = "MY_CLUB_ADDED";
    public static final String CLUB_COLOR_LOADED = "CLUB_COLOR_LOADED";
    public static final String ADD_LAD = "ADD_LAD";
    public static final String RETURN_TO_CARDS = "RETURN_TO_CARDS";
    public static final String REMOVE_LAD = "REMOVE_LAD";
    public static final String REFRESH_CART = "REFRESH_CART";

    public static final String BACKGROUND_PLAYER = "BACKGROUND_PLAYER";
    public static final String BACKGROUND_STORE = "BACKGROUND_STORE";
    public static final String BACKGROUND_CLUB = "BACKGROUND_CLUB";
    public static final String BACKGROUND_LOGO = "BACKGROUND_LOGO";
    public static final String BACKGROUND_LADS = "BACKGROUND_LADS";
    public static final String BACKGROUND_PROFILE = "BACKGROUND_PROFILE";
    public static final String BACKGROUND_DEFAULT = "BACKGROUND_DEFAULT";
    public static final String BACKGROUND_GREY = "BACKGROUND_GREY";

    public static final String MAIN_MENU_HIDE = "MAIN_MENU_HIDE";
    public static final String MAIN_MENU_SHOW = "MAIN_MENU_SHOW";

    public static final String COMMAND_SHOW_ADD_LAD = "COMMAND_SHOW_ADD_LAD";
    public static final String COMMAND_SHOW_ADD_LAD_CONFIRMATION = "COMMAND_SHOW_ADD_LAD_CONFIRMATION";

    public static final String COMMAND_CHANGE_SCREEN = "COMMAND_CHANGE_SCREEN";
    public static final String COMMAND_REMOVE_PAGE = "COMMAND_REMOVE_PAGE";

    public static final String COMMAND_CHANGE_BACKGROUND = "COMMAND_CHANGE_BACKGROUND";
    public static final String COMMAND_SHOW_ADD_OR_BUY_LADS = "COMMAND_SHOW_ADD_OR_BUY_LADS";
    public static final String COMMAND_SHOW_AI_CAMERA_VIEW = "COMMAND_SHOW_AI_CAMERA_VIEW";
    public static final String COMMAND_HIDE_AI_CAMERA_VIEW = "COMMAND_HIDE_AI_CAMERA_VIEW";


    /**
     * These are the values returned when the constructor used leaves a field unset: false, the
     * empty string, or 0. The object fields below stay null.
     */
    private boolean error = false;
    private String data = "";
    private String message;
    private Fragment fragment;
    private int page = 0;
    private int int_data = 0;
    private Lad lad;
    private PlayerStats[] stats;
    /**
     * Held as Object, so the Response type argument is lost; callers of getResponse cast it back
     * to the Response they expect.
     */
    private Object response;

    /**
     * Code-only message, so every payload getter returns its default.
     */
    public EventBusMessage(String message){
        this.message = message;
    }

    public EventBusMessage(String message, String data){
        this.message = message;
        this.data = data;
    }

    /**
     * Flag-only message, read back through hasError or getBoolean.
     */
    public EventBusMessage(String message, boolean error){
        this.message = message;
        this.error = error;
    }

    /**
     * Generic only so that it accepts any Response. A bare null argument here is ambiguous with
     * the String, PlayerStats[] and Fragment two-argument constructors and will not compile
     * without a cast.
     */
    public <T> EventBusMessage(String message, Response<T> response){
        this.message = message;
        this.response = response;
    }

    public EventBusMessage(String message, boolean error, String data){
        this.message = message;
        this.error = error;
        this.data = data;
    }

    /**
     * Carries a Lad along with the flag; getLad is null for every other constructor.
     */
    public EventBusMessage(String message, boolean error, Lad lad){
        this.message = message;
        this.error = error;
        this.lad = lad;
    }

    /**
     * stats must not be null, since its length is read first. getStats returns the caller's array
     * itself, so later changes to its elements show through.
     */
    public EventBusMessage(String message, PlayerStats[] stats){
        this.message = message;
        this.stats = new PlayerStats[stats.length];
        this.stats = stats;
    }

    public EventBusMessage(String message, Fragment fragment){
        this.message = message;
        this.fragment = fragment;
    }

    /**
     * getPage is 0 unless this constructor was used.
     */
    public EventBusMessage(String message, int page){
        this.message = message;
        this.page = page;
    }

    /**
     * Only constructor that sets int_data, so getInt is 0 for any other message.
     */
    public EventBusMessage(String message, String data, int int_data){
        this.message = message;
        this.data = data;
        this.int_data = int_data;
    }

    /**
     * Returns the empty string, not null, unless a constructor was given a null data argument.
     */
    public String getData(){
        return this.data;
    }

    public String getMessage(){
        return this.message;
    }

    public Fragment getFragment(){
        return this.fragment;
    }

    public int getPage(){
        return this.page;
    }

    /**
     * Reads the same error flag as hasError.
     */
    public boolean getBoolean(){
        return this.error;
    }

    public boolean hasError(){
        return this.error;
    }

    public Object getResponse() {
        return this.response;
    }

    public Lad getLad(){
        return this.lad;
    }

    public int getInt(){
        return this.int_data;
    }

    public PlayerStats[] getStats(){
        return this.stats;
    }
}
