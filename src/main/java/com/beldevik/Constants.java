/*
 * String keys that tag messages and values; PLAYER_STATS tags the EventBus messages that
 * DataManager posts with player-stats results.
 */
package com.beldevik;

class Constants {

    public static final String LAD = "LAD";
    public static final String IMG_LAD = "IMG_LAD";
    public static final String PLAYER_STATS = "PLAYER_STATS";
    public static final String PLAYER = "PLAYER";

    public static final String PAGE = "PAGE";

    public static final String CLUB_ID = "CLUB_ID";
    public static final String BACKGROUND_LAD = "BACKGROUND_LAD";
}
