/*
 * Checks the club data rules on objects built straight from JSON with Gson, without any screens:
 * league order by days to the next game, how a Competition formats its sides, date and scores when
 * parts are missing, and squad order from AppManager.loadClubSquad. Leagues and the squad are
 * sorted by the code under test, so the assertions read the order that getData and loadClubSquad
 * hand back.
 */
package com.syneren.bboxapp.fragments.myClub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Player;
import com.syneren.bboxapp.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyClubRulesTest {

    /**
     * Formats the date that lies the given number of days from today, always at 18:00 with a
     * literal Z. inDays(2) therefore gives a next game two calendar days ahead, which the league
     * reports as 2 days left.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd'T'18:00:00'Z'").format(c.getTime());
    }

    /**
     * One league JSON holding only a season and a next-game date, the two fields the ordering test
     * needs.
     */
    private static String league(String season, String next) {
        return "{\"standings\": {\"season\": \"" + season + "\"}, \"next\": {\"date\": \"" + next + "\"}}";
    }

    @Test
    public void leaguesSortBySoonestNextGameAndThoseWithoutOneLast() {
        // The input order is Cup (10 days), Friendly (empty date), League (2 days), Shield
        // (unparseable date). getData is expected to return League first and Cup second.
        Club.ClubInfo info = new Gson().fromJson("{\"data\": [" + league("Cup", inDays(10)) + ", "
                + league("Friendly", "") + ", " + league("League", inDays(2)) + ", " + league("Shield", "not a date") + "]}", Club.ClubInfo.class);
        Club.League[] leagues = info.getData();
        String[] seasons = new String[leagues.length];
        for (int i = 0; i < leagues.length; i++) seasons[i] = leagues[i].getStandings().getSeason();
        assertEquals("League", seasons[0]);
        assertEquals("Cup", seasons[1]);
        assertEquals(2, leagues[0].getTimeLeft());
        assertEquals(10, leagues[1].getTimeLeft());
        // 9999 marks a league with no usable next date. Both the empty and the invalid date fall
        // at the end, and only the last index is checked, so their order relative to each other is
        // not pinned.
        assertEquals(9999, leagues[3].getTimeLeft());
    }

    @Test
    public void competitionNamesSidesDateAndScores() {
        Gson gson = new Gson();
        Club.Competition game = gson.fromJson("{\"date\": \"2026-03-05T18:00:00Z\", \"competitors\": ["
                + "{\"name\": \"Away FC\", \"qualifier\": \"away\", \"score\": \"1\"},"
                + "{\"name\": \"Home FC\", \"qualifier\": \"home\", \"score\": \"3\"}]}", Club.Competition.class);
        // The away side is listed first in the JSON, yet the home side is named first, joined by "
        // X ".
        assertEquals("Home FC X Away FC", game.getCompetitorsString());
        assertEquals("Home FC X Away FC March 05, 18:00", game.getCompetitorsString(true));
        assertEquals("3", game.getHomeScore());
        assertEquals("1", game.getAwayScore());

        // A "dd/MM/yyyy" date is not parsed, so getDate is null and the date string is empty. With
        // only the home side present, the name string keeps a trailing space and the away score
        // shows "-".
        Club.Competition oneSide = gson.fromJson("{\"date\": \"05/03/2026\", \"competitors\": ["
                + "{\"name\": \"Home FC\", \"qualifier\": \"home\", \"score\": \"0\"}]}", Club.Competition.class);
        assertEquals("Home FC X ", oneSide.getCompetitorsString());
        assertEquals("-", oneSide.getAwayScore());
        assertNull(oneSide.getDate());
        assertEquals("", oneSide.getDateString());

        // With no competitors at all, both scores show "X" and the name string is empty. A side
        // missing from a list that does exist shows "-" instead.
        Club.Competition none = gson.fromJson("{}", Club.Competition.class);
        assertEquals("", none.getCompetitorsString(true));
        assertEquals("X", none.getHomeScore());
        assertEquals("X", none.getAwayScore());
    }

    @Test
    public void squadOrdersByPositionThenNumberWithUnknownPositionsLast() {
        AppManager app = AppManager.getInstance();
        app.saveUser(new User());
        app.setMyClub(new Gson().fromJson("{\"squad\": ["
                + "{\"number\": \"9\", \"position\": [\"Forward Centre\"]},"
                + "{\"number\": \"3\"},"
                + "{\"number\": \"12\", \"position\": [\"goalkeeper\"]},"
                + "{\"number\": \"6\", \"position\": [\"Midfielder\"]},"
                + "{\"number\": \"5\", \"position\": [\"Defender\"]},"
                + "{\"number\": \"1\", \"position\": [\"Goalkeeper\"]}]}", Club.class));
        List<Player> squad = app.loadClubSquad();
        String[] numbers = new String[squad.size()];
        for (int i = 0; i < numbers.length; i++) numbers[i] = squad.get(i).getNumber();
        // Expected order: goalkeepers 1 and 12, then defender 5, midfielder 6 and forward 9, with
        // 3, which has no position, last. Lowercase "goalkeeper" ranks with "Goalkeeper", and
        // "Forward Centre" ranks as a forward.
        assertArrayEquals(new String[]{"1", "12", "5", "6", "9", "3"}, numbers);
    }
}
